/*
 * Holds one Volley RequestQueue per process, backed by a disk cache and a HurlStack network. The
 * queue is created and started on the first getInstance call. The synchronized getInstance keeps
 * concurrent first calls from building two queues.
 */
package com.brimetor.sdk.kits;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class VolleySingleton {
	private static VolleySingleton instance;
	private final RequestQueue requestQueue;

	private VolleySingleton(Context context) {
		// The cache lives in a "volley" folder under the app's cache directory.
		File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
		requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
		// start launches the dispatcher threads. Without it, added requests would wait in the
		// queue and never be sent.
		requestQueue.start();
	}

	public static synchronized VolleySingleton getInstance(Context context) {
		if (instance == null) {
			instance = new VolleySingleton(context);
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}
}
