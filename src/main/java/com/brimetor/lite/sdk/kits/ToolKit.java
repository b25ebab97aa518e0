/*
 * Sends analytics requests and trims a stored list of pending analytics links. Both the request
 * and the list use the SharedPreferences file CONSTANT_BRIMETOR_CONFIG, where the LIST key holds
 * links joined by SEPARATOR. requestAnalytics does the network call on a new thread and hands the
 * body to the callback on the main thread. replaceList then removes one copy of a link that was
 * sent.
 */
package com.brimetor.lite.sdk.kits;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brimetor.lite.sdk.interfaces.NetworkCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ToolKit {
	private static final String PREFS = "CONSTANT_BRIMETOR_CONFIG";
	private static final String LIST = "CONSTANTS_ANALYTICS_LIST";
	private static final String SEPARATOR = "::::::::::";

	public static String getConfigString(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	/** GETs baseUrl + link off the main thread; the callback gets the answer's body, or "no". */
	public static void requestAnalytics(Context context, final String baseUrl, final String link,
										final NetworkCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A non-200 answer and any exception both leave this default, so the callback gets
				// "no" in either case.
				String result = "no";
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(baseUrl + link).openConnection();
					con.setConnectTimeout(10000);
					con.setReadTimeout(5000);
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
						StringBuilder body = new StringBuilder();
						for (String line; (line = in.readLine()) != null; ) body.append(line);
						in.close();
						result = body.toString();
					}
					con.disconnect();
				} catch (Exception e) {
					LogKit.i("analytics:" + e);
				}
				final String answer = result;
				// Posting through the main-looper handler makes getResult run on the UI thread,
				// not on this worker thread.
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.getResult(answer);
					}
				});
			}
		}).start();
	}

	/** Removes the sent link (its first copy) from the stored analytics list. */
	public static synchronized void replaceList(Context context, String link) {
		StringBuilder rest = new StringBuilder();
		boolean removed = false;
		// An empty stored value splits into [""], which is dropped. For example,
		// "a::::::::::b::::::::::a" with link "a" becomes "b::::::::::a", since only the first
		// match is removed.
		for (String entry : getConfigString(context, LIST).split(SEPARATOR)) {
			if (!removed && entry.equals(link)) {
				removed = true;
			} else if (!entry.equals("")) {
				rest.append(rest.length() == 0 ? "" : SEPARATOR).append(entry);
			}
		}
		// commit writes synchronously, and the method is synchronized, so two removals can't
		// interleave their read and write of the list.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(LIST, rest.toString()).commit();
	}
}
