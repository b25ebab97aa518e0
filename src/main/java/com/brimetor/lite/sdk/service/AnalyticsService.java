/*
 * Reads a stored list of entries separated by a ten-colon delimiter and reports them one at a time
 * to a remote endpoint, starting when the service is created. requestAnalytics sends the first
 * non-empty entry. On a reply containing "ok", it passes that entry to ToolKit.replaceList and a
 * background thread waits five seconds before the next round. When no non-empty entry is left, the
 * service stops itself.
 */
package com.brimetor.lite.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.brimetor.lite.sdk.interfaces.NetworkCallback;
import com.brimetor.lite.sdk.kits.LogKit;
import com.brimetor.lite.sdk.kits.ToolKit;

public class AnalyticsService extends Service {
	private Context context = this;
	/**
	 * Delay in milliseconds between a successful report and the next read of the list.
	 */
	private final int sleepTime = 5000;

	public AnalyticsService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		requestAnalytics();
	}

	/***
	 * 场景: 启动场景 作用:开启线程启动请求
	 */
	private void startTask() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(sleepTime);
					requestAnalytics();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 场景: 启动场景 作用:开启线程后启动请求
	 */
	private void requestAnalytics() {
		boolean isStillWorking = false;
		// Only the first non-empty entry is sent per round; the next one is read after the
		// callback's delayed round.
		String data[] = ToolKit.getConfigString(context, "CONSTANTS_ANALYTICS_LIST").split("::::::::::");
		for (int i = 0; i < data.length; i++) {
			if (!data[i].equalsIgnoreCase("")) {
				isStillWorking = true;
				final String link = data[i];
				request(link);
				break;
			}
		}
		if (!isStillWorking) {
			stopService();
		}
	}

	private void request(final String link) {
		LogKit.i("analytics:" + link);
		ToolKit.requestAnalytics(context, "http://adserver.example/api/adclick_chk.php?", link, new NetworkCallback() {
			@Override
			public void getResult(String result) {
				LogKit.i("analytics result:" + result);
				// A reply without "ok" schedules no further round, so reporting stops until the
				// service is created again.
				if (result.contains("ok")) {
					ToolKit.replaceList(context, link);
					startTask();
				}
			}
		});
	}

	private void stopService() {
		Intent intent = new Intent(context, context.getClass());
		stopService(intent);
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
