package com.obdevan.keyboard.keyboard;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** The keyboard's one Volley request queue. */
public class RequestQueueManager {
	private static RequestQueueManager instance;

	public static RequestQueueManager getInstace(Context context) {
		if (instance == null)
			instance = new RequestQueueManager(context.getApplicationContext());
		return instance;
	}

	private final RequestQueue queue;

	private RequestQueueManager(Context context) {
		queue = Volley.newRequestQueue(context);
	}

	public void addRequest(Request<?> request) {
		queue.add(request);
	}
}
