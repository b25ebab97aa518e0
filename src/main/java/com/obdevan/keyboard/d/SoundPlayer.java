/*
 * Plays a system key sound effect chosen by a stored type at a stored volume, both set before play
 * on one shared instance built from the application context.
 */
package com.obdevan.keyboard.d;

import android.content.Context;
import android.media.AudioManager;

/** Key tones: the system's key sound effects, by kind "0".."4", at a volume of 0..100. */
public class SoundPlayer {
	/**
	 * Index order fixes the kinds: 0 click, 1 standard, 2 spacebar, 3 delete, 4 return.
	 */
	private static final int[] EFFECTS = { AudioManager.FX_KEY_CLICK, AudioManager.FX_KEYPRESS_STANDARD,
			AudioManager.FX_KEYPRESS_SPACEBAR, AudioManager.FX_KEYPRESS_DELETE, AudioManager.FX_KEYPRESS_RETURN };

	private static SoundPlayer instance;

	public static SoundPlayer getInstance(Context context) {
		if (instance == null)
			instance = new SoundPlayer(context.getApplicationContext());
		return instance;
	}

	private final AudioManager audioManager;
	private int type;
	private int volume = 50;

	private SoundPlayer(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVolumn(int volume) {
		this.volume = volume;
	}

	public void play() {
		// The type wraps modulo 5, e.g. type 7 plays index 2, the spacebar sound; volume 50 plays
		// at 0.5 and 100 at 1.0.
		audioManager.playSoundEffect(EFFECTS[type % EFFECTS.length], volume / 100f);
	}
}
