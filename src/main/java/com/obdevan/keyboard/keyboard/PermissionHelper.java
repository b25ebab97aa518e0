package com.obdevan.keyboard.keyboard;

import android.Manifest;

/** Runtime permissions of the photo themes: reading the gallery and saving the cropped photo. */
public class PermissionHelper {
	public static final String[] NEED_PERMISSION = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };
}
