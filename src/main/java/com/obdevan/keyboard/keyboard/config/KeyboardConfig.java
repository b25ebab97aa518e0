package com.obdevan.keyboard.keyboard.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.obdevan.keyboard.keyboard.config.theme.Theme;
import com.obdevan.keyboard.keyboard.theme.ThemeDescript;

/**
 * The keyboard's settings, in the default SharedPreferences that the settings screen writes:
 * booleans for the on/off and enable options, a String for the key-tone kind, ints for the
 * volume, vibration strength, multitap delay (in 100 ms), keyboard size (percent of the normal
 * height), opacity and the chosen layouts.
 */
public class KeyboardConfig {
	/** The int settings that the settings screen writes. */
	private static final String[] INT_KEYS = { "libkbd_option_sound_volumn", "libkbd_option_vibrator_strength",
			"libkbd_option_multitap_delay", "libkbd_option_keyboard_size", "libkbd_option_keyboard_kind",
			"libkbd_option_eng_keyboard_kind" };

	private static KeyboardConfig instance;

	/** A null context returns the instance made before (or null). */
	public static KeyboardConfig getInstance(Context context) {
		if (instance == null && context != null)
			instance = new KeyboardConfig(context.getApplicationContext());
		return instance;
	}

	public static KeyboardConfig getInstance() {
		return instance;
	}

	private final SharedPreferences prefs;

	private KeyboardConfig(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** Settings written as text (e.g. by a list preference) become the ints read here. */
	public void upgradePatch() {
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : INT_KEYS) {
			Object value = prefs.getAll().get(key);
			if (value instanceof String)
				editor.putInt(key, Integer.parseInt((String) value));
		}
		editor.apply();
	}

	/** 0 chonjiyin, 1 smart chonjiyin, 2 naragul, 3 sky, 4 qwerty, 5 single vowel. */
	public int getKoreanImeId() {
		return getInt("libkbd_option_keyboard_kind", 0);
	}

	/** 1 abc (multitap), otherwise qwerty. */
	public int getEnglishImeId() {
		return getInt("libkbd_option_eng_keyboard_kind", 0);
	}

	public int getMultitapDelay() {
		return getInt("libkbd_option_multitap_delay", 7);
	}

	public boolean isEnableTopNumberKey() {
		return prefs.getBoolean("libkbd_option_enable_top_number_key", false);
	}

	public boolean isAutoCapEnabled() {
		return prefs.getBoolean("libkbd_option_enable_autocap", true);
	}

	public boolean isAutoPeriodEnabled() {
		return prefs.getBoolean("libkbd_option_enable_autoperiod", true);
	}

	public boolean isBubbleEnabled() {
		return prefs.getBoolean("libkbd_option_enable_bubble", true);
	}

	public boolean isFullscreenEnabled() {
		return prefs.getBoolean("libkbd_option_enable_fullscreen", false);
	}

	public boolean isFixConsonantConflict() {
		return prefs.getBoolean("libkbd_option_enable_fix_consonant_conflict", true);
	}

	public int getKeyboardSize() {
		return getInt("libkbd_option_keyboard_size", 100);
	}

	public boolean isKeytoneEnabled() {
		return prefs.getBoolean("libkbd_option_sound_onoff", false);
	}

	public boolean isVibratorEnabled() {
		return prefs.getBoolean("libkbd_option_vibrator_onoff", false);
	}

	/** The kind given, or the stored one when null: "0".."4", see SoundPlayer. */
	public int getKeytoneType(String kind) {
		return Integer.parseInt(kind != null ? kind : getString("libkbd_option_sound_kind", "0"));
	}

	/** 0..100 */
	public int getKeyToneVolumn() {
		return getInt("libkbd_option_sound_volumn", 50);
	}

	/** Vibration length in ms. */
	public int getVibratorStrength() {
		return getInt("libkbd_option_vibrator_strength", 20);
	}

	/** 0..100 */
	public int getKeyboardOpacity() {
		return getInt("libkbd_option_keyboard_opacity", 100);
	}

	public void setKeyboardOpacity(int opacity) {
		prefs.edit().putInt("libkbd_option_keyboard_opacity", opacity).apply();
	}

	/** A JSON array of the recent emoji. */
	public String getRecentEmojiString() {
		return getString("libkbd_recent_emoji", "[]");
	}

	public void saveRecentEmojiString(String json) {
		setString("libkbd_recent_emoji", json);
	}

	/** The keyboard's theme, or null for the default one. */
	public ThemeDescript getCurrentThemeInfo() {
		String json = getString("libkbd_current_theme", null);
		return json != null ? new Gson().fromJson(json, ThemeDescript.class) : null;
	}

	public void setCurrentThemeInfo(ThemeDescript descript) {
		setString("libkbd_current_theme", descript.toString());
	}

	public void setCurrentThemeInfo(Theme theme) {
		setCurrentThemeInfo(theme.descript);
	}

	public String getHeaderTitle() {
		return getString("libkbd_option_header_title", "");
	}

	public void setHeaderTitle(String title) {
		setString("libkbd_option_header_title", title);
	}

	/** How often the setup instruction may be shown. */
	public void setShowLimitCount(int count) {
		prefs.edit().putInt("libkbd_option_show_limit_count", count).apply();
	}

	public int getKeyboardPoint() {
		return getInt("ddkbd_option_point", 0);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void setString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}
}
