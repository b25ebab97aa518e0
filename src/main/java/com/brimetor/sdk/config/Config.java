package com.brimetor.sdk.config;

public class Config {
	/** The banner rotation is paused: a full ad shows, or the user closed the banner. */
	public static volatile boolean BROWSER_BANNER_BANED = false;

	public enum AD_TYPE {
		CAULY, INMOBI, ADMOB, FOCUS, WEB
	}
}
