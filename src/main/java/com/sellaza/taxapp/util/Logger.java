/*
 * Passes tag and message to Log.d only when BuildConfig.DEBUG is true.
 */
package com.sellaza.taxapp.util;

import android.util.Log;

import com.sellaza.taxapp.BuildConfig;

/**
 * 日志，只在调试版输出
 */
public class Logger {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}
}
