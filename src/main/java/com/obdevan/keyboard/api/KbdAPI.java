/*
 * One lazily created instance holding the application context, through which the host app opens
 * the keyboard settings.
 */
package com.obdevan.keyboard.api;

import android.content.Context;

import com.obdevan.keyboard.keyboard.ImeHelper;

/** The keyboard's API for its host app. */
public class KbdAPI {
	private static KbdAPI instance;

	public static KbdAPI getInstance(Context context) {
		if (instance == null)
			instance = new KbdAPI(context.getApplicationContext());
		return instance;
	}

	private final Context context;

	private KbdAPI(Context context) {
		this.context = context;
	}

	public void showKeyboardSettings() {
		ImeHelper.showKeyboardSettings(context);
	}
}
