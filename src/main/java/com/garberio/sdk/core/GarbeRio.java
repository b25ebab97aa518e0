/*
 * Turns a push service on or off for the host app, and shares a log named push_logs with other
 * installed apps; the log holds the package name of the app running the service. A constructor
 * must run first, because startAds reads the static package name, context and key that it sets,
 * and does nothing while the package name is null. Enabling saves the key and an enable flag in
 * config, then starts the init service; disabling clears the flag and stops four services. Any
 * exception is caught and printed.
 */
package com.garberio.sdk.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.garberio.sdk.kits.LogKit;
import com.garberio.sdk.kits.PushKit;
import com.garberio.sdk.service.PushAppService;
import com.garberio.sdk.service.PushInitService;
import com.garberio.sdk.service.PushService;
import com.garberio.sdk.service.PushShortService;

public class GarbeRio {
	private static String mPackageName;
	/**
	 * Shared by every instance; the one-argument constructor leaves any key set earlier in place.
	 */
	private static String mKey = "";
	private static Context context;

	public GarbeRio(Context c) {
		super();
		mPackageName = c.getPackageName();
		context = c;
	}

	public GarbeRio(Context c, String key) {
		super();
		mPackageName = c.getPackageName();
		context = c;
		mKey = key;
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void startAds(boolean start) {
		if (null != mPackageName) {
			LogKit.i("GarbeRio init");
			try {
				if (!PushKit.isWritePermissionGranted(context)) {
					LogKit.i("Write permission error");
					PushKit.writeLog("push_logs", "");
					return;
				}

				String log = PushKit.readLog("push_logs");
				LogKit.i("GarbeRio log:" + log);
				LogKit.i("GarbeRio start:" + start);

				// On stop, the log is cleared only when this app owns it, so another app's entry
				// is left as it is.
				if (!start) {
					if (log.equalsIgnoreCase(mPackageName))
						PushKit.writeLog("push_logs", "");

					PushKit.setConfigBoolean(context, "CONSTANT_PUSH_ENABLE", false);

					context.stopService(new Intent(context, PushInitService.class));
					context.stopService(new Intent(context, PushService.class));
					context.stopService(new Intent(context, PushShortService.class));
					context.stopService(new Intent(context, PushAppService.class));

					LogKit.i("GarbeRio Disabled");
				} else {
					boolean stop = false;
					// Another installed app already owns the push log
					if (!log.equalsIgnoreCase(context.getPackageName())) {
						// This app yields only to a non-empty owner that is still installed; an
						// empty log or an uninstalled owner is replaced by this app's package
						// name. When the log already names this app, nothing is written and the
						// start goes ahead.
						if (PushKit.isAppInstalled(context, log)
								&& !log.equalsIgnoreCase("")) {
							stop = true;
							PushKit.setConfigBoolean(context, "CONSTANT_PUSH_ENABLE",
									false);
						} else {
							stop = false;
							PushKit.writeLog("push_logs",
									context.getPackageName());
							LogKit.i("GarbeRio startService write");
						}
					}

					if (stop)
						LogKit.i("GarbeRio startService stop");
					else {
						PushKit.setConfigString(context, "CONSTANT_ADMIXER", mKey);
						PushKit.setConfigBoolean(context, "CONSTANT_PUSH_ENABLE", true);

						LogKit.i("GarbeRio startService start");
						PushKit.startService(context, PushInitService.class);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
