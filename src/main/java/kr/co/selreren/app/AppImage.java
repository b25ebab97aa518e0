/*
 * Loads remote images into Android image views through Glide, in plain, listener-driven,
 * transformed and disk-cached variants, and decodes large files at reduced size. The emoticon and
 * chat loaders share two static ImageDiskCache instances keyed by the SHA-256 of the URL. Each of
 * them checks its cache first; on a miss it downloads the file through Glide, decodes it, shows it
 * and stores it. initCaches creates both caches, but each cached loader also creates its own cache
 * lazily if it is still null, so calling initCaches first is not required. Loaders that run
 * asynchronously write a key into the view's app_image_key tag before starting. A callback draws
 * only while that tag still matches, so recycled views do not show stale images.
 */
package kr.co.selreren.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import kr.branotor.cc3mom.R;
import kr.co.selreren.ui.transform.ImageTransform;
import kr.co.selreren.util.CommonUtil;

public class AppImage {

	/**
	 * Callback for loadImageAsync: it receives "ok" with the decoded bitmap on success, or "fail"
	 * with null when the download fails.
	 */
	public interface ImageLoadListener {
		void load(String res, Bitmap bm);
	}
	
	/**
	 * Shared across all calls and null until initCaches or the first cached load creates them.
	 */
	static ImageDiskCache emoCache;
    static ImageDiskCache chatCache;

    /**
     * Size budgets handed to ImageDiskCache: 20 MiB for emoticons and 30 MiB for chat images.
     */
    private static final int EMO_CACHE_SIZE = 20 * 1024 * 1024;
    private static final int CHAT_CACHE_SIZE = 30 * 1024 * 1024;
	
	/**
	 * Calling this again replaces both caches with new instances, so later loads use the new ones.
	 */
	public static void initCaches(Context context) {
		emoCache = new ImageDiskCache(context, "emo", EMO_CACHE_SIZE, 80);
        chatCache = new ImageDiskCache(context, "gchat", CHAT_CACHE_SIZE, 80);
	}
	
	/**
	 * Shows the loading drawable until the image arrives and the no-image drawable on failure,
	 * with a half-size thumbnail first. Both source and result are cached on disk, but the memory
	 * cache is skipped, so each call decodes again from disk or network.
	 */
	public static void loadImage(final ImageView view, Object obj) {
		Glide.with(view.getContext()).load(obj)
			 .placeholder(R.drawable.loading_img1)
			 .error(R.drawable.noimage_img1)
			 .thumbnail(0.5f)
			 .diskCacheStrategy(DiskCacheStrategy.ALL)
			 .skipMemoryCache(true)
			 .into(view);
	}
	
	public static void loadImageWithListener(final ImageView view, Object obj) {
		// Set by hand because this variant gives Glide no placeholder.
		view.setImageResource(R.drawable.loading_img1);
		Glide.with(view.getContext()).load(obj)
			 .thumbnail(0.5f)
			 .diskCacheStrategy(DiskCacheStrategy.ALL)
			 .skipMemoryCache(true)
			 .listener(new RequestListener<Object, GlideDrawable>() {

					@Override
					public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
						// handleReady always returns false, so Glide still puts the drawable into
						// the view itself.
						return handleReady(resource, model, target, isFromMemoryCache, isFirstResource);
					}

					@Override
					public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
						// Returning true marks the failure as handled, so the view keeps this
						// drawable.
						view.setImageResource(R.drawable.noimage_img1);
						return true;
					}
					
					public boolean handleReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
						return false;
					}
				})
			 .into(view);
	}
	
	public static void loadTransformedImage(final ImageView view, final String picUrl, int position) {
		// The view remembers its latest image, so a late result for an earlier one leaves it alone.
		view.setTag(R.id.app_image_key, picUrl);
		// Decodes at the original size with no fit to the view, then applies ImageTransform, which
		// receives the list position.
		Glide.with(view.getContext()).load(picUrl).asBitmap().transform(new ImageTransform(view.getContext(), position, 0, ImageTransform.TransformMode.ALL))
		.into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {

			@Override
			public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
				showBitmap(bitmap, animation);
			}
			
			public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
				if (picUrl.equals(view.getTag(R.id.app_image_key))) {
					view.setImageBitmap(bitmap);
				}
			}
		});
	}
	
	public static void loadEmoImage(final ImageView iv, String emoUrl) {
		if (emoCache == null) {
			emoCache = new ImageDiskCache(iv.getContext(), "emo", EMO_CACHE_SIZE, 80);
		}
		
		// The SHA-256 of the URL is the cache key, so the same URL always hits the same entry. The
		// view remembers it, so a late download for an emoticon it no longer shows leaves it alone.
		final String key = CommonUtil.sha256(emoUrl);
		iv.setTag(R.id.app_image_key, key);
		
		if (emoCache.contains(key)) {

			Bitmap bitmap = emoCache.get(key);
			if (bitmap != null) {
				iv.setImageBitmap(bitmap);
				return;
			}
		}
		
		// downloadOnly only fetches the file; it is decoded here at full size, unlike chat images.
		Glide.with(iv.getContext()).load(Uri.parse(emoUrl)).downloadOnly(new SimpleTarget<File>() {

			@Override
			public void onResourceReady(File file, GlideAnimation<? super File> animation) {
				handleFile(file, animation);
			}
			
			public void handleFile(File file, GlideAnimation<? super File> animation) {
				Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				
				// The bitmap is cached even when the view has moved on, so the next request for
				// this emoticon hits the cache.
				if (key.equals(iv.getTag(R.id.app_image_key))) {
					iv.setImageBitmap(bitmap);
				}
				emoCache.put(key, bitmap, "png");
			}
			
			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				if (key.equals(iv.getTag(R.id.app_image_key))) {
					iv.setImageResource(R.drawable.side_btn_close_sel);
				}
			}
		});
	}
	
	/**
	 * Uses the same cache and key scheme as loadEmoImage, so an emoticon fetched either way serves
	 * both. On a cache hit the listener runs before this method returns; on a miss it runs later
	 * from Glide's callback.
	 */
	public static void loadImageAsync(Context context, String url, final ImageLoadListener listener) {
		
		if (emoCache == null) {
			emoCache = new ImageDiskCache(context, "emo", EMO_CACHE_SIZE, 80);
		}
		
		final String key = CommonUtil.sha256(url);
		
		if (emoCache.contains(key)) {

			Bitmap bitmap = emoCache.get(key);
			if (bitmap != null) {
				// A contains() hit whose get() returns null falls through to a fresh download.
				listener.load("ok", bitmap);
				return;		
			}
		}
		
		Glide.with(context).load(Uri.parse(url)).downloadOnly(new SimpleTarget<File>() {

			@Override
			public void onResourceReady(File file, GlideAnimation<? super File> animation) {
				handleFile(file, animation);
			}
			
			public void handleFile(File file, GlideAnimation<? super File> animation) {
				Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				// Stored before the listener is called, so a request made from inside the listener
				// already finds it cached.
				emoCache.put(key, bitmap, "png");
				listener.load("ok", bitmap);
			}
			
			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				listener.load("fail", null);
			}
		});
	}
	
	public static void loadChatImage(final ImageView iv, final String url) {
		// Shown even on a cache hit, where the cached bitmap replaces it straight away.
		iv.setImageResource(R.drawable.loading_img1);
		
		if (chatCache == null) {
			// This lazy path passes 70 where initCaches passes 80, so the chat cache's last
			// argument depends on whether initCaches ran first.
			chatCache = new ImageDiskCache(iv.getContext(), "gchat", CHAT_CACHE_SIZE, 70);
		}
		
		// The view remembers its latest image, so a late download for an earlier message leaves
		// it alone.
		final String key = CommonUtil.sha256(url);
		iv.setTag(R.id.app_image_key, key);
		
		if (chatCache.contains(key)) {
			Bitmap bitmap = chatCache.get(key);
			if (bitmap != null) {
				iv.setImageBitmap(bitmap);
				return;
			}
		}
		
		Glide.with(iv.getContext()).load(url).downloadOnly(new SimpleTarget<File>() {

			@Override
			public void onResourceReady(File file, GlideAnimation<? super File> animation) {
				handleFile(file, animation);
			}
			
			public void handleFile(File file, GlideAnimation<? super File> animation) {
				
				// Decoded through decodeSampledBitmap, so very large chat photos are downsampled.
				// The prefix argument is not used there.
				Bitmap bm = decodeSampledBitmap("", file.getAbsolutePath());
				if (key.equals(iv.getTag(R.id.app_image_key))) {
					iv.setImageBitmap(bm);
				}
				
				// Only a ".png" extension (getExtension keeps the dot) keeps the png format; every
				// other image is stored with an empty format argument.
				if (CommonUtil.getExtension(url).equals(".png")) {
					chatCache.put(key, bm, "png");
				} else {
					chatCache.put(key, bm, "");
				}
				
			}
			
			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				AppLog.log(e.getMessage());
				if (key.equals(iv.getTag(R.id.app_image_key))) {
					iv.setImageResource(R.drawable.noimage_img1);
				}
			}
		});
	}
	
	/**
	 * Uses two passes. The first reads only the bounds into options, and the second decodes with a
	 * sample size picked from the longer side. For example, 4000x2500 has a longer side of 4000,
	 * which falls in (3000, 6000], so inSampleSize is 4 and the result is about 1000x625. If the
	 * bounds can't be read, the size stays non-positive, which takes the first branch.
	 */
	public static Bitmap decodeSampledBitmap(String prefix, String filepath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, options);
		
		options.inJustDecodeBounds = false;
		
		// sample size chosen from the larger side of the image
		int fileSize = Math.max(options.outWidth, options.outHeight);
		// Boundaries: 1000 gives 1, 1001 gives 2, 3000 gives 2, 6000 gives 4 and 6001 gives 8.
		if (fileSize <= 1000) {
			options.inSampleSize = 1;
		} else if (fileSize > 1000 && fileSize <= 3000) {
			options.inSampleSize = 2;
		} else if (fileSize > 3000 && fileSize <= 6000) {
			options.inSampleSize = 4;
		} else if (fileSize > 6000) {
			options.inSampleSize = 8;
		}
		
		return BitmapFactory.decodeFile(filepath, options);
	}
}
