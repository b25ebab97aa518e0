package com.obdevan.keyboard.d;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/** The Google advertising id, from Play services (throws where they are missing). */
public class AdvertisingIdHelper {
	public static class AdvertisingIdInfo {
		private final String id;

		AdvertisingIdInfo(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) throws Exception {
		return new AdvertisingIdInfo(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
	}
}
