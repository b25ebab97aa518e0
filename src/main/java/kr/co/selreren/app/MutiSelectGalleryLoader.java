/*
 * Starts camera, album, crop and multi-pick activities for an Activity or Fragment, and routes
 * their results through handleActivityResult to a listener. The host must forward its activity
 * results to handleActivityResult, which returns true for this class's request codes. The crop
 * flows take two steps: the capture or pick result goes to cropImage, whose own result comes back
 * as REQUEST_CROP. tempUri holds a camera shot waiting to be cropped and is deleted once it has
 * been used, while outputUri holds the file the listener receives for camera and crop results.
 */
package kr.co.selreren.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import kr.branotor.cc3mom.R;

public class MutiSelectGalleryLoader {

	/**
	 * Request codes passed to startActivityForResult; handleActivityResult claims only these six.
	 */
	public static final int REQUEST_CAMERA = 901;
	public static final int REQUEST_ALBUM = 902;
	public static final int REQUEST_CAMERA_CROP = 911;
	public static final int REQUEST_ALBUM_CROP = 912;
	public static final int REQUEST_CROP = 913;
	public static final int REQUEST_MULTI_PICK = 915;

	/**
	 * One callback receives a single image URI; the other receives the file paths returned by
	 * multi-pick.
	 */
	public interface OnMutiSelectGalleryLoader {
		void onLoaded(MutiSelectGalleryLoader loader, Uri uri);
		void onLoaded(MutiSelectGalleryLoader loader, String[] paths);
	}

	/**
	 * Held weakly, so a destroyed activity can be collected; once it is gone, launches are skipped
	 * and results are dropped.
	 */
	protected  WeakReference<Activity> activityRef;
	protected  Fragment fragment;
	private OnMutiSelectGalleryLoader listener;
	private Uri tempUri;
	private Uri outputUri;
	/**
	 * Crop size, 480 by 800 until a crop call replaces it, and reused when the second crop step
	 * starts.
	 */
	private int outputWidth = 480;
	private int outputHeight = 800;

	public MutiSelectGalleryLoader(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	}

	/**
	 * If getActivity() returns null here, the reference is empty and every later launch does
	 * nothing.
	 */
	public MutiSelectGalleryLoader(Fragment fragment) {
		this(fragment.getActivity());
		this.fragment = fragment;
	}

	public void setListener(OnMutiSelectGalleryLoader l) {
		listener = l;
	}

	/**
	 * Item 0 is the camera and item 1 the album, both in crop mode with the given size.
	 */
	public void showCropPickDialog( final int width , final int height ) {
		Activity activity = activityRef.get();
		if (activity != null) {
			final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if ( which == 0 ) {
						captureCropPhoto( width, height );
					}
					if ( which == 1 ) {
						pickAlbumCrop( width, height );
					}
				}
			};
			new AlertDialog.Builder(activity).setItems(new String[] { activity.getString(R.string.str_camera), activity.getString(R.string.str_album) },
					listener).show();
		}
	}
	public void showPickDialog() {
		Activity activity = activityRef.get();
		if (activity != null) {
			final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if ( which == 0 ) {
						capturePhoto();
					}
					if ( which == 1 ) {
						pickAlbum();
					}
				}
			};
			new AlertDialog.Builder(activity)
			.setItems(new String[] { activity.getString(R.string.str_camera),
					activity.getString(R.string.str_album) },listener).show();
		}
	}
	/**
	 * The first two items behave as in showPickDialog; the third item launches multi-pick.
	 */
	public void showMultiPickDialog() {
		Activity activity = activityRef.get();
		if (activity != null) {
			final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if ( which == 0 ) {
						capturePhoto();
					}
					if ( which == 1 ) {
						pickAlbum();
					}
					if ( which == 2 ) {
						launchMultiPick();
					}
				}
			};
			new AlertDialog.Builder(activity).setItems(new String[] { 
					activity.getString(R.string.str_camera), activity.getString(R.string.str_album),
					activity.getString(R.string.str_muti_select) }, listener).show();
		}
	}

	/**
	 * The activity that handles this action must return its paths in the "all_path" string array
	 * extra, which handleActivityResult reads.
	 */
	public void launchMultiPick(){
		Intent intent = new Intent("ytd_v15.view.ACTION_MULTIPLE_PICK");
		startForResult(intent, REQUEST_MULTI_PICK);
	}

	/**
	 * With a fragment, the launch goes through it so the result reaches the fragment rather than
	 * the activity.
	 */
	protected void startForResult(Intent intent, int requestCode) {
		Activity activity = activityRef.get();
		Fragment fragment = this.fragment;
		if (activity != null) {
			if ( fragment != null ) {
				fragment.startActivityForResult(intent, requestCode);
			} else {
				activity.startActivityForResult(intent, requestCode);
			}
		}
	}

	/**
	 * The shot is written to tempUri, not outputUri, because it is only an intermediate for
	 * cropImage.
	 */
	public void captureCropPhoto( final int width, final int height ) {
		this.outputWidth = width;
		this.outputHeight = height;
		tempUri = createTempImageUri();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
				MediaStore.EXTRA_OUTPUT, tempUri);
		startForResult(intent, REQUEST_CAMERA_CROP);
	}

	public void capturePhoto() {
		outputUri = createTempImageUri();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		startForResult(intent, REQUEST_CAMERA);
	}

	public void pickAlbumCrop( final int width, final int height ) {
		this.outputWidth = width;
		this.outputHeight = height;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("vnd.android.cursor.dir/image");
		startForResult(intent, REQUEST_ALBUM_CROP);
	}

	public void pickAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("vnd.android.cursor.dir/image");
		startForResult(intent, REQUEST_ALBUM);
	}

	/**
	 * Aspect ratio and output size both come from width and height; for example, 480 by 800 asks
	 * for a 480x800 image at a 3:5 ratio.
	 */
	public void cropImage(Uri uri, final int width, final int height) {
		this.outputWidth = width;
		this.outputHeight = height;
		outputUri = createTempImageUri();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		try {
			startForResult(intent, REQUEST_CROP);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			// With no app to crop it, the picture goes to the listener uncropped.
			if (listener != null) {
				listener.onLoaded(this, uri);
			}
		}
	}

	/**
	 * Creates an empty uniquely named .jpg in the public Pictures directory and returns its file
	 * URI, or null if creation throws.
	 */
	public Uri createTempImageUri() {
		Uri uri = null;
		try {
			File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!path.exists()) {
				path.mkdirs();
			}
			File tmpFile = File.createTempFile("GalleryLoader", ".jpg", path);
			uri = Uri.fromFile(tmpFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return uri;
	}

	/**
	 * Returns false for other request codes so the caller can handle them; for this class's codes
	 * it returns true even when the result is cancelled or the activity is gone, and then nothing
	 * is delivered.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_MULTI_PICK:
		case REQUEST_CAMERA:
		case REQUEST_ALBUM:
		case REQUEST_CAMERA_CROP:
		case REQUEST_ALBUM_CROP:
		case REQUEST_CROP:

			Activity activity = activityRef.get();
			if (activity == null)
				return true;

			if (resultCode != Activity.RESULT_OK)
				return true;

			switch (requestCode) {
			case REQUEST_CAMERA:
			case REQUEST_CROP:
				// Only captureCropPhoto sets tempUri, so after a crop this deletes the uncropped
				// camera shot, now that outputUri holds the cropped copy.
				if (tempUri != null) {
					String path = tempUri.getEncodedSchemeSpecificPart();
					File f = new File(path);
					if (f.exists()) {
						f.delete();
					}
					tempUri = null;
				}
				if (listener != null) {
					listener.onLoaded(this, outputUri);
				}
				break;

			case REQUEST_ALBUM:
				if (tempUri != null) {
					String path = tempUri.getEncodedSchemeSpecificPart();
					File f = new File(path);
					if (f.exists()) {
						f.delete();
					}
					tempUri = null;
				}
				if (listener != null) {
					// The picked image's URI comes straight from the returned intent, with no copy
					// to outputUri.
					listener.onLoaded(this, data.getData());
				}
				break;

			case REQUEST_CAMERA_CROP:
				// Second step of the camera crop flow: the shot saved at tempUri is sent to the
				// crop activity.
				cropImage(tempUri, outputWidth, outputHeight);
				break;

			case REQUEST_ALBUM_CROP:
				// Second step of the album crop flow: the picked image is cropped to the size
				// stored by pickAlbumCrop.
				cropImage(data.getData(), outputWidth, outputHeight);
				break;
				
			case REQUEST_MULTI_PICK:
				// The paths come from the "all_path" extra that the multi-pick activity returns.
				String[] paths = data.getStringArrayExtra("all_path");
				listener.onLoaded(this, paths);
				break;
			}
			return true;
		}

		return false;
	}
}
