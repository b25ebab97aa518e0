package com.obdevan.keyboard.keyboard.emoji;

import android.os.Handler;
import android.os.Looper;

import com.obdevan.keyboard.keyboard.data.Key;
import com.obdevan.keyboard.keyboard.data.KeyboardStateManager;

/**
 * Multitap of the ABC keyboard: each tap of a key with label "abc" shows the next of its
 * characters until the delay passes without a tap or another key is tapped.
 */
public class MultitapManager {
	private static MultitapManager instance;

	public static MultitapManager getInstance() {
		if (instance == null)
			instance = new MultitapManager();
		return instance;
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Key lastKey;
	private int index;
	private Runnable timeoutTask;

	public boolean isRunning() {
		return lastKey != null;
	}

	public void reset() {
		lastKey = null;
		if (timeoutTask != null)
			handler.removeCallbacks(timeoutTask);
	}

	/**
	 * The same key while running advances to its next character (mbReplace); any other key starts
	 * at its first. The timeout task is (re)posted to run after delayMs.
	 */
	public MultitapResult doMultitap(Key key, long delayMs, Runnable timeoutTask) {
		MultitapResult result = new MultitapResult();
		if (key == lastKey) {
			index = (index + 1) % key.label.length();
			result.mbReplace = true;
		} else {
			reset();
			lastKey = key;
			index = 0;
		}
		result.mString = charAt(key, index);
		this.timeoutTask = timeoutTask;
		handler.removeCallbacks(timeoutTask);
		handler.postDelayed(timeoutTask, delayMs);
		return result;
	}

	public String getNextLabel(Key key) {
		return charAt(key, key == lastKey ? (index + 1) % key.label.length() : 0);
	}

	private static String charAt(Key key, int i) {
		String s = String.valueOf(key.label.charAt(i));
		return KeyboardStateManager.getInstance().isCapital() ? s.toUpperCase() : s;
	}
}
