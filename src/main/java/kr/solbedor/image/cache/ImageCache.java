/*
 * Loads images into views through a file cache in the app's cache directory, and also runs the SDK
 * initialize request. loadImage shows a cached bitmap at once when its file is under an hour old;
 * otherwise it queues an ImageDownloadTask through addTask. That task downloads in doInBackground,
 * then in onPostExecute saves the bitmap as PNG, sets it on the view, calls the callback and
 * removes its task key. initialize queues an InitializeTask, which fetches JSON from a debug or
 * live endpoint and hands the parsed InitResponse to the callback. One shared instance is kept in
 * a static field.
 */
package kr.solbedor.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import kr.solbedor.ads.channel.InitResponse;
import kr.solbedor.sdk.config.SdkConstants;
import kr.solbedor.sdk.util.SdkUtils;

public class ImageCache extends AsyncImageTask {

	private Context context = null;

	public ImageCache(Context context) {
		this.context = context;
	}

	/**
	 * getInstance creates this on the first call, using that call's Context. Later calls return
	 * the same object and ignore their argument.
	 */
	public static ImageCache instance = null;

	public static ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache(context);
		}

		return instance;
	}

	/**
	 * The key names the cache file and the url is the download source. The key is joined into the
	 * path as given, so it has to be a plain file name. On a cache hit, the callback is called
	 * without a null check.
	 */
	public void loadImage(String key, String url, View view, ImageCallback callback) {
		Bitmap cached = loadFromCache(key); // 캐쉬 읽어서 가져오거나

		if(cached != null) {
			if(view instanceof ImageView) {
				ImageView iv = (ImageView)view;
				iv.setImageBitmap(cached);
			} else {
				// A view that is not an ImageView gets the bitmap as its background drawable.
				view.setBackgroundDrawable(new BitmapDrawable(view.getContext().getResources(), cached));
			}
			callback.onSuccess(key,url);
		} else {
			// Both a missing file and a stale one lead to a fresh download.
			addTask(new ImageDownloadTask(key, url, view, callback, false)); // 이미지를 다운로드
		}
	}

	private String toSafeFileName(String name) {
		return name.replaceAll("/", "_");
	}

	private String getCachePath(String key) {
		// Each key maps to one file placed directly in the app cache directory.
		String path = context.getCacheDir() + "/" + key;
		return path;
	}

	protected Bitmap loadFromCache(String key) {
		String path = getCachePath(key);
		Bitmap bp = null;
		// The file is decoded only when isCacheFresh reports it exists and is under an hour old. A
		// failed decode also returns null, which makes the caller download again.
		if (isCacheFresh(key)) {
			try {
				SdkUtils.logDebug("cache loaded : "+key);
				FileInputStream fin = new FileInputStream(path);
				bp = BitmapFactory.decodeStream(fin);
				fin.close();
				return bp;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bp = null;
		}
		return bp;
	}

	protected boolean isCacheFresh(String key) {
		String path = getCachePath(key);
		File cache_file = new File(path);

		// File.lastModified returns 0 for a missing file, so the age below is then far over an
		// hour and false is returned before exists() is reached.
		Date lastModDate = new Date(cache_file.lastModified());

		SdkUtils.logDebug("time : " + (System.currentTimeMillis() - lastModDate.getTime()));
		// The limit is 3,600,000 ms, which is one hour. A file written 59 minutes ago is used,
		// while one written 61 minutes ago triggers a download.
		if (System.currentTimeMillis() - lastModDate.getTime() >= (1000 * 60 * 60)) { // 1시간 이상 지났으면 새로 이미지를 다운로드 받는다.
			return false;
		}

		return cache_file.exists();
	}

	/**
	 * Always writes PNG, whatever the downloaded format, and overwrites any older file for the
	 * key. Returns false if the file cannot be opened or written.
	 */
	protected boolean saveToCache(String key, Bitmap bitmap) {
		boolean saved = true;
		String path = getCachePath(key);

		SdkUtils.logDebug("saveCache : " + key + "/" + path);
		try {
			FileOutputStream fout = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
			fout.close();
		} catch (FileNotFoundException e) {
			saved = false;
			e.printStackTrace();
		} catch (IOException e) {
			saved = false;
			e.printStackTrace();
		}
		return saved;
	}

	/**
	 * Carries the target view and callback from creation through to onPostExecute, where the
	 * downloaded bitmap is applied.
	 */
	private class ImageDownloadTask extends BaseAsyncTask {
		View view = null;
		Bitmap bitmap = null;
		ImageCallback callback = null;
		boolean loaded = false;
		boolean forceReload = false;


		public ImageDownloadTask(String key, String url, View view, ImageCallback callback, boolean forceReload) {
			super(key, url);
			this.view = view;
			this.callback = callback;
			this.forceReload = forceReload;
		}

		@Override
		protected Void doInBackground(Void... param) {
			// An empty url skips the download and leaves bitmap null, so onPostExecute reports a
			// failure.
			if (!TextUtils.isEmpty(url)) {
				bitmap = downloadBitmap(getUrl());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Without a callback nothing is saved or shown, but the task key is still removed
			// below.
			if (callback != null) {

				if (bitmap == null) {
					callback.onFailure(url, null);
				} else {
					// The bitmap is saved before it is shown, so a later loadImage for this key
					// within the hour reads the file.
					saveToCache(key, bitmap);
					if(view instanceof ImageView) {
						ImageView iv = (ImageView)view;
						iv.setImageBitmap(bitmap);
					} else {
						view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
					}
					callback.onSuccess(key,url);
				}
			}
			// This runs whether or not the download succeeded.
			ImageCache.this.removeTask(getTaskKey());
		}

		private Bitmap downloadBitmap(String image_url) {
			Bitmap bp = null;
			try {
				URL url = new URL(image_url);
				URLConnection ucon = url.openConnection();
				ucon.connect();
				// A positive Content-Length makes the buffer large enough to hold the whole body.
				int length = ucon.getContentLength();
				// 길이를 알 수 없으면 기본 버퍼 크기를 사용한다.
				BufferedInputStream bis = length > 0
						? new BufferedInputStream(ucon.getInputStream(), length)
						: new BufferedInputStream(ucon.getInputStream());
				bp = BitmapFactory.decodeStream(bis);
				bis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Null means the connection or the decode failed; BitmapFactory also returns null for
			// data that is not an image.
			return bp;
		}
	}

	/**
	 * Calls the initialize endpoint and turns its JSON reply into an InitResponse for the
	 * callback.
	 */
	private class InitializeTask extends BaseAsyncTask {

		String response = null;
		HttpURLConnection connection;
		ImageCallback callback = null;
		String url = null;

		public InitializeTask(String key, String url, ImageCallback callback) {
			super(key, url);
			this.url = url;
			this.callback = callback;
		}

		@Override
		protected Void doInBackground(Void... param) {

			SdkUtils.logDebug(url);
			response = fetchResponse(url);

			SdkUtils.logDebug(response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (callback != null) {
				// fetchResponse returns the text it collected, which is "" after a network error,
				// not null. That case reaches the JSON parse and ends in onFailure with the
				// JSONException text.
				if (response == null) {
					callback.onFailure(url, null);
				} else {

					SdkUtils.logDebug("resultString : " + response);

					JSONObject obj;
					try {
						obj = new JSONObject(response);
						InitResponse data = new InitResponse(obj);
						if(data.isValid()) { //인증이 성공하면 성공메시지 호출
							callback.onSuccess(url, data);
						} else {
							callback.onFailure(url, SdkConstants.MSG_INVALID_CERTIFICATION);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onFailure(url, e.toString());
					}
				}
			} // if
		}

		// 웹 응답 -> String 변환
		private String fetchResponse(String url) { // 웹에서 Json 가져오기 메서드
			StringBuilder sb = new StringBuilder();

			try {
				// The package name and the app key from manifest meta-data are appended as query
				// parameters without URL-encoding. The base url is part of the format string, so
				// it must contain no '%' and no query of its own.
				String url_req = String.format(url + "?Package_Name=%s&Certification_Code=%s",
								context.getPackageName(),
								SdkUtils.getMetaDataString(context, SdkConstants.APP_KEY_META_NAME));
				URL obj_url = new URL(url_req); // 1. URL 설정

				connection = (HttpURLConnection) obj_url.openConnection(); // 2. 웹페이지 접속

				BufferedInputStream bis = new BufferedInputStream(connection.getInputStream()); // 3. 스트림 생성
				BufferedReader in = new BufferedReader(new InputStreamReader(bis)); // BufferedReader 사용

				String line; // 4. 읽어온 내용 String으로 변환

				// readLine strips line breaks, so a multi-line body is joined into one string;
				// JSON syntax does not depend on those breaks.
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
			} catch (Exception e) {
				e.printStackTrace(); // 예외처리
			} finally {
				connection.disconnect();
			}
			return sb.toString();
		}
	}

	public void initialize(ImageCallback callback) {
		// SdkConstants.debugEnabled selects the development or live endpoint, and the action
		// constant serves as the task key.
		addTask(new InitializeTask(SdkConstants.ACTION_SDK_INITIALIZE, (SdkConstants.debugEnabled ? "https://sdk.dev-server.example/app/initialize" : "https://sdk.live-server.example/app/initialize"), callback));
	}

}
