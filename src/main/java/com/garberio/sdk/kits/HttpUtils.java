/*
 * Fetches a Bitmap from a URL by delegating to Misc.getBitmapFromURL.
 */
package com.garberio.sdk.kits;

import android.graphics.Bitmap;

public class HttpUtils {
	/** The same as Misc.getBitmapFromURL. */
	public static Bitmap getNetWorkBitmap(String url) {
		return Misc.getBitmapFromURL(url);
	}
}
