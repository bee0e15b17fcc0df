// Stand-in for the Umeng analytics SDK, which no registry serves: the calls the app makes are accepted and
// logged; nothing is collected or sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onError(Context context) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void onEvent(Context context, String event) {
		Log.d(TAG, "event " + event);
	}

	public static void onPageStart(String page) {
		Log.d(TAG, "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "page end " + page);
	}

	/**
	 * Empty here, while Umeng's onResume and onPause mark the start and end of session time.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
