/*
 * Stand-in of the push SDK's service (push is not rebuilt): GarbeRio starts and stops it; it does
 * no work while it runs.
 */
package com.garberio.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushShortService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}
}
