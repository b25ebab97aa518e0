/*
 * Builds one Volley request queue for the process and hands requests to it. The queue uses a disk
 * cache in the app's cache folder and an HttpURLConnection stack.
 */
package com.obdevan.keyboard.keyboard;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/** The keyboard's one Volley request queue. */
public class RequestQueueManager {
	private static RequestQueueManager instance;

	/**
	 * Keeps the application context, so the queue outlives the caller's context.
	 */
	public static RequestQueueManager getInstace(Context context) {
		if (instance == null)
			instance = new RequestQueueManager(context.getApplicationContext());
		return instance;
	}

	private final RequestQueue queue;

	private RequestQueueManager(Context context) {
		// as Volley.newRequestQueue builds it, without its pre-Gingerbread Apache HTTP branch
		queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
		// Started once here, so requests added later are dispatched without further setup.
		queue.start();
	}

	public void addRequest(Request<?> request) {
		queue.add(request);
	}
}
