package kr.co.selreren.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileHelper {

	/**
	 * The file path of a file: Uri, or the MediaStore data column of a content: Uri; "" if it
	 * can't be resolved.
	 */
	public static String getFilePath(Context context, Uri uri) {
		if (uri == null) {
			return "";
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = "";
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
				path = cursor.getString(0);
			}
		} catch (Exception e) {
			AppLog.log("getFilePath", e.getMessage());
		} finally {
			if (cursor != null) cursor.close();
		}
		return path;
	}

	/**
	 * Picks any openable file.
	 */
	public static Intent createFileIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		return intent;
	}
}
