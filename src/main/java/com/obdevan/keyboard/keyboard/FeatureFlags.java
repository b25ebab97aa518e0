package com.obdevan.keyboard.keyboard;

/** Switches of the keyboard build. */
public class FeatureFlags {
	/** Keys show the ad bar of the keyboard (its ads are the keyboard-ads part's). */
	public static boolean USE_AD = true;
}
