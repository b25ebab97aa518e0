/*
 * Fetches the advertising id once per initialize call on a background thread through the Play
 * services AdvertisingIdClient and stores it in a static field. getAdid returns the stored value,
 * which is "" until a lookup succeeds.
 */
package com.brimetor.sdk.kits;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/** The device's advertising id, looked up once off the main thread. */
public class DeviceAdid {
	/**
	 * volatile, so a value written by the worker thread becomes visible to callers on other
	 * threads.
	 */
	private static volatile String adid = "";

	public static void initialize(final Context context) {
		final Context app = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(app);
					if (info != null && info.getId() != null) {
						adid = info.getId();
					}
				} catch (Exception e) {
					LogKit.i("adid:" + e);
				}
			}
		}).start();
	}

	/**
	 * The context argument is not used. The result is whatever the last successful lookup stored.
	 */
	public static String getAdid(Context context) {
		return adid;
	}
}
