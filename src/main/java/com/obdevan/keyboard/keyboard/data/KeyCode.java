package com.obdevan.keyboard.keyboard.data;

import java.util.HashMap;

/**
 * Key codes. Below 200 they are android.view.KeyEvent codes (29..54 the letters a..z, 7..16 the
 * digits, 59 shift, 62 space, 66 enter, 67 delete); 200 settings, 203 next symbol page, 204 number
 * keyboard, 205 Korean/English, 206 symbol keyboard, 207 a text key (such as ".com"), 208 emoji
 * keyboard, 209..214 emoji pages, 215 Hanja. Any other single character is 0x10000 + that
 * character.
 */
public class KeyCode {
	private static final HashMap<String, Integer> NAMES = new HashMap<String, Integer>();

	static {
		String[] names = { "shift", "space", "enter", "del", "settings", "symnext", "number", "lang", "symbol", "text",
				"emoji", "emoji0", "emoji1", "emoji2", "emoji3", "emoji4", "emoji5", "hanja" };
		int[] codes = { 59, 62, 66, 67, 200, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 214, 215 };
		for (int i = 0; i < names.length; i++)
			NAMES.put(names[i], codes[i]);
	}

	public static int getKeycodeFromString(String code) {
		Integer named = NAMES.get(code);
		if (named != null)
			return named;
		if (code.length() != 1)
			return 207;
		char c = code.charAt(0);
		if (c >= 'a' && c <= 'z')
			return 29 + c - 'a';
		if (c >= '0' && c <= '9')
			return 7 + c - '0';
		return 0x10000 + c;
	}

	/** The built-in label of a code, or null. */
	public static String getKeyLabelByCode(int code, boolean shift, boolean capsLock) {
		if (code >= 29 && code <= 54) {
			char c = (char) ('a' + code - 29);
			return String.valueOf(shift ? Character.toUpperCase(c) : c);
		}
		if (code >= 7 && code <= 16)
			return String.valueOf((char) ('0' + code - 7));
		switch (code) {
		case 59:
		case 60:
			return capsLock ? "\u21ea" : "\u21e7";
		case 66:
			return "\u21b5";
		case 67:
			return "\u232b";
		case 200:
			return "\u2699";
		case 215:
			return "漢";
		default:
			return null;
		}
	}

	/** Function keys are drawn in the function style and send no text (207 is a text key). */
	public static boolean isFuncKeyByCode(int themeType, int code) {
		switch (code) {
		case 59:
		case 60:
		case 66:
		case 67:
		case 200:
		case 203:
		case 204:
		case 205:
		case 206:
		case 208:
		case 215:
			return true;
		default:
			return code >= 209 && code <= 214;
		}
	}

	public static boolean isPUAChar(char c) {
		return c >= '\ue000' && c <= '\uf8ff';
	}
}
