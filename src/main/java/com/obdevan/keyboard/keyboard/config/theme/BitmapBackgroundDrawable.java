package com.obdevan.keyboard.keyboard.config.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** A keyboard background made from a photo; release() frees its bitmap. */
public class BitmapBackgroundDrawable extends BitmapDrawable {
	public BitmapBackgroundDrawable(Context context, Bitmap bitmap) {
		super(context.getResources(), bitmap);
	}

	public void release() {
		Bitmap bitmap = getBitmap();
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}
}
