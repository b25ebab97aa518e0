package com.brimetor.sdk.kits;

public class LogKit {
	/**
	 * Discards every message, so callers pay only for building the string.
	 */
	public static void i(String msg) {
	}
}
