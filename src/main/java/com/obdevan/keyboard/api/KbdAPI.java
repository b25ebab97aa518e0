package com.obdevan.keyboard.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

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

	/** Opens the keyboard settings, the activity ImeHelper.showKeyboardSettings names. */
	public void showKeyboardSettings() {
		String packageName = context.getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(new ComponentName(packageName, packageName + ".keyboard.KeyboardSettingActivity"));
		context.startActivity(intent);
	}
}
