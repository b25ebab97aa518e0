/*
 * Static Android helpers that fetch and decode an image over HTTP, check whether a package is
 * installed, launch a package's launch activity, and convert between dp and pixels using the
 * screen's display metrics.
 */
package com.garberio.sdk.kits;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Misc {
	/**
	 * Returns null when the request fails with an IOException or the data cannot be decoded; the
	 * connection is disconnected in every case where it was opened.
	 */
	public static Bitmap getBitmapFromURL(String URL) {
		HttpURLConnection connection = null;
		Bitmap bitmap = null;
		try {
			connection = (HttpURLConnection) new URL(URL).openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			bitmap = null;
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return bitmap;
	}

	public static boolean isExistApp(Context c, String pkgName) {
		PackageManager pm = c.getPackageManager();

		// Any exception from getApplicationInfo, including an unknown package name, counts as not
		// installed.
		boolean find = true;
		try {
			pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
		} catch (Exception e) {
			find = false;
		}

		return find;
	}

	public static void RunApp(Context c, String pkgName) {
		PackageManager pm = c.getPackageManager();
		// This is null when the package has no launch activity; then nothing is started.
		Intent intent = pm.getLaunchIntentForPackage(pkgName);
		if (intent != null) c.startActivity(intent);
	}

	public static int DpToPixel(Context c, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				c.getResources().getDisplayMetrics());
	}

	public static int PixelToDp(Context c, int px) {
		// densityDpi over the 160 dpi baseline gives the scale, truncated toward zero: at 320 dpi
		// the scale is 2, so 101 px becomes 50 dp.
		float scale = c.getResources().getDisplayMetrics().densityDpi / 160f;
		return (int) (px / scale);
	}
}
