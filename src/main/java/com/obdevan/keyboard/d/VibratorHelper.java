/*
 * Vibrates for a stored number of milliseconds on one shared instance built from the application
 * context.
 */
package com.obdevan.keyboard.d;

import android.content.Context;
import android.os.Vibrator;

/** Key vibration; the strength is its length in ms. */
public class VibratorHelper {
	private static VibratorHelper instance;

	public static VibratorHelper getInstance(Context context) {
		if (instance == null)
			instance = new VibratorHelper(context.getApplicationContext());
		return instance;
	}

	private final Vibrator vibrator;
	/**
	 * Lasts 20 ms until setStrength is called.
	 */
	private int strength = 20;

	private VibratorHelper(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void setStrength(int strength) {
		this.strength = strength;
	}

	public void vibrate() {
		// A strength of 0 or less, or no vibrator service, skips the vibration.
		if (vibrator != null && strength > 0)
			vibrator.vibrate(strength);
	}
}
