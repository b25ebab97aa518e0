/*
 * One lazily created instance that answers whether the current configuration is landscape.
 */
package com.obdevan.keyboard.d;

import android.content.Context;
import android.content.res.Configuration;

/** The screen as the keyboard sees it. */
public class ScreenMetrics {
	private static ScreenMetrics instance;

	public static ScreenMetrics getInstance(Context context) {
		if (instance == null)
			instance = new ScreenMetrics(context.getApplicationContext());
		return instance;
	}

	private final Context context;

	private ScreenMetrics(Context context) {
		this.context = context;
	}

	public boolean isLandscape() {
		// The configuration is read on each call, so a rotation is seen without a new instance.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
