/*
 * Holds one process-wide Volley queue. init must run before addRequest, because mRequestQueue
 * stays null until then.
 */
package com.sellaza.taxapp.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局请求队列
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	/**
	 * Called from EtaxApplication.init before the application instance is set, so it only builds
	 * the queue.
	 */
	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * Safe from any thread; Volley calls the listeners back on the main thread.
	 */
	public static void addRequest(Request<?> request) {
		mRequestQueue.add(request);
	}
}
