/*
 * Turns each settings event into an error-level log line tagged SettingChange; each public method
 * ignores its context and passes a fixed event name and its value to log.
 */
package com.obdevan.keyboard.d;

import android.content.Context;

/**
 * Usage notices of the keyboard settings: each is written to the keyboard's log. The running
 * keyboard reads the settings as it uses them, so it needs no notice.
 */
public class SettingChangeNotifier {
	private static void log(String event, Object value) {
		// An event without a value logs just the name; others add it, e.g.
		// onSettingChangedSoundOnOff(ctx, true) logs "soundOnOff: true".
		Logger.e("SettingChange", value == null ? event : event + ": " + value);
	}

	public static void onSettingKeyPressed(Context context) {
		// Null drops the value part, since this event carries none.
		log("settingKeyPressed", null);
	}

	public static void onKeyboardSettingsShown(Context context) {
		log("keyboardSettingsShown", null);
	}

	public static void onSettingChangedSoundOnOff(Context context, boolean on) {
		log("soundOnOff", on);
	}

	public static void onSettingChangedVibrationOnOff(Context context, boolean on) {
		log("vibrationOnOff", on);
	}

	public static void onSettingChangedAutoCorrectOn(Context context, boolean on) {
		log("autoCorrect", on);
	}

	public static void onSettingChangedBubbleOn(Context context, boolean on) {
		log("bubble", on);
	}

	public static void onSettingChangedAutoCapOn(Context context, boolean on) {
		log("autoCap", on);
	}

	public static void onSettingChangedAutoPuncOn(Context context, boolean on) {
		log("autoPunc", on);
	}

	public static void onSettingChangedFullScreenOn(Context context, boolean on) {
		log("fullScreen", on);
	}

	/**
	 * String values are logged as given; a null value logs only the event name, the same as a
	 * valueless event.
	 */
	public static void onSettingChangedSoundType(Context context, String value) {
		log("soundType", value);
	}

	public static void onSettingChangedSoundVolumn(Context context, String value) {
		log("soundVolumn", value);
	}

	public static void onSettingChangedVibrationStrength(Context context, String value) {
		log("vibrationStrength", value);
	}

	public static void onSettingChangedDoubleTouchDuration(Context context, String value) {
		log("doubleTouchDuration", value);
	}
}
