/*
 * Exposes the OS release string and the device model from Build as static getters.
 */
package com.brimetor.sdk.kits;

import android.os.Build;

public class DeviceInfo {
	public static String getVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getModel() {
		return Build.MODEL;
	}
}
