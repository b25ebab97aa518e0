/*
 * Fetches one bitmap off the UI thread; only the first URL given to execute is used.
 */
package com.garberio.sdk.kits;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class ImageDownloadKit extends AsyncTask<String, Void, Bitmap> {
	@Override
	protected Bitmap doInBackground(String... imageUrl) {
		return HttpUtils.getNetWorkBitmap(imageUrl[0]);
	}
}
