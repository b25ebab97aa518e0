/*
 * Builds the photo tab as a vertical layout: a row of two equal-width buttons above a three-column
 * grid of the device's newest photos that fills the rest. Every source ends in cropPhoto. The
 * gallery and camera buttons start other activities, and the hosting activity must forward their
 * results to onActivityResult; a grid tap crops at once. cameraFile holds the latest camera target
 * between the button tap and its result. tempFiles keeps every camera file created so that
 * removeAllTempFiles can delete them.
 */
package com.obdevan.keyboard.keyboard.keyboard.skinchooser.view.holder;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdevan.keyboard.activity.ThemePhotoCropActivity;
import com.obdevan.keyboard.activity.ThemeSelectActivity;
import com.obdevan.keyboard.d.ResourceHelper;
import com.obdevan.keyboard.keyboard.theme.ThemeDescript;
import com.obdevan.keyboard.keyboard.view.viewholder.TabContentViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo theme tab: a photo from the gallery app (request 2024), from the camera (2027) or
 * from the grid of the device's photos goes to ThemePhotoCropActivity (request
 * ThemeSelectActivity.REQ_PHOTO_SELECT).
 */
public class PhotoThemeViewHolder extends TabContentViewHolder {
	public static final int REQ_PICK_GALLERY = 2024;
	public static final int REQ_CAMERA = 2027;
	/**
	 * Caps how many photos reloadGalley reads from the media cursor.
	 */
	private static final int MAX_PHOTOS = 60;

	private final Activity activity;
	private final LinearLayout view;
	private final GridView gallery;
	/**
	 * Each camera target is recorded here as soon as the camera starts, whether or not a photo is
	 * then taken, and stays until removeAllTempFiles clears the list.
	 */
	private final List<File> tempFiles = new ArrayList<File>();
	/**
	 * Holds only the latest camera target; each camera tap replaces it, so onActivityResult looks
	 * at this one file alone.
	 */
	private File cameraFile;

	public PhotoThemeViewHolder(final Activity activity) {
		this.activity = activity;
		ResourceHelper res = ResourceHelper.createInstance(activity);
		view = new LinearLayout(activity);
		view.setOrientation(LinearLayout.VERTICAL);
		LinearLayout buttons = new LinearLayout(activity);
		Button pick = new Button(activity);
		pick.setTag("gallery");
		pick.setText(res.getString("libkbd_btn_gallery"));
		pick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				activity.startActivityForResult(intent, REQ_PICK_GALLERY);
			}
		});
		// Width 0 with weight 1 on both buttons splits the row in half.
		buttons.addView(pick, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button camera = new Button(activity);
		camera.setTag("camera");
		camera.setText(res.getString("libkbd_btn_camera"));
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Falls back to the internal cache when getExternalCacheDir returns null, as it
				// does when external storage is unavailable.
				File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
				// The current time in milliseconds gives each tap's target a distinct name.
				cameraFile = new File(dir, "libkbd_camera_" + System.currentTimeMillis() + ".jpg");
				tempFiles.add(cameraFile);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
				activity.startActivityForResult(intent, REQ_CAMERA);
			}
		});
		buttons.addView(camera, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		view.addView(buttons);
		gallery = new GridView(activity);
		gallery.setNumColumns(3);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The grid's adapter holds content Uris, so the tapped item is cast straight to
				// Uri.
				cropPhoto((Uri) parent.getItemAtPosition(position));
			}
		});
		// Height 0 with weight 1 lets the grid take all the space below the buttons.
		view.addView(gallery, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		// Runs once at construction; if read permission is granted later, the grid stays empty
		// until reloadGalley runs again.
		reloadGalley();
	}

	@Override
	public View getView() {
		return view;
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** The device's latest photos, once the app may read them. */
	public void reloadGalley() {
		List<Uri> photos = new ArrayList<Uri>();
		// Without read permission the list stays empty and the grid shows nothing, rather than the
		// query failing.
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			// Only the _ID column is read, newest first by DATE_ADDED, and each id is appended to
			// the images content Uri.
			Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				// Stops at MAX_PHOTOS Uris even when the cursor holds more rows.
				while (cursor.moveToNext() && photos.size() < MAX_PHOTOS)
					photos.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
				cursor.close();
			}
		}
		// Each cell is a third of the screen width, e.g. 360 px on a 1080 px screen, matching the
		// three columns.
		final int size = activity.getResources().getDisplayMetrics().widthPixels / 3;
		gallery.setAdapter(new ArrayAdapter<Uri>(activity, 0, photos) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = convertView != null ? (ImageView) convertView : new ImageView(getContext());
				image.setLayoutParams(new AbsListView.LayoutParams(size, size));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The thumbnail is fetched by the id parsed back from the Uri, synchronously,
				// every time a cell is bound.
				image.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(),
						ContentUris.parseId(getItem(position)), MediaStore.Images.Thumbnails.MINI_KIND, null));
				return image;
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and cameraFile and its temp file stay in place.
		if (resultCode != Activity.RESULT_OK)
			return;
		// A gallery result must carry a data Uri. A camera result carries none, so the photo is
		// read from cameraFile, and only if that file exists.
		if (requestCode == REQ_PICK_GALLERY && data != null && data.getData() != null)
			cropPhoto(data.getData());
		else if (requestCode == REQ_CAMERA && cameraFile != null && cameraFile.exists())
			cropPhoto(Uri.fromFile(cameraFile));
	}

	private void cropPhoto(Uri uri) {
		// Always a photo-type description with image index 0; the crop activity's result returns
		// to the activity under REQ_PHOTO_SELECT.
		ThemePhotoCropActivity.startActivity(activity, ThemeDescript.TYPE_PHOTO, 0, uri, ThemeSelectActivity.REQ_PHOTO_SELECT);
	}

	/** Deletes the camera's photos. */
	public void removeAllTempFiles() {
		// The list is cleared after one pass, whatever each delete returned.
		for (File file : tempFiles)
			file.delete();
		tempFiles.clear();
	}
}
