package com.obdevan.keyboard.keyboard.config;

import android.content.Context;

/**
 * The keyboard's remote configuration (ads and notifications). The keyboard-ads part fills it
 * with the data it loads; until then there is none.
 */
public class RemoteConfig {
	private static RemoteConfig instance;

	public static RemoteConfig getInstance(Context context) {
		if (instance == null)
			instance = new RemoteConfig();
		return instance;
	}

	private boolean hasData;

	public boolean hasRemoteConfigData() {
		return hasData;
	}
}
