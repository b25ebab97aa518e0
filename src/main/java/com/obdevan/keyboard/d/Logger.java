/*
 * Logs at error level, tagged "libkbd" when no tag is given.
 */
package com.obdevan.keyboard.d;

import android.util.Log;

/** The keyboard's log. */
public class Logger {
	public static void e(String tag, String msg) {
		Log.e(tag != null ? tag : "libkbd", msg);
	}
}
