/*
 * Matches an 11-digit mobile number pattern, asks ConnectivityManager whether the active network
 * is connected, and gives a millisecond timestamp as a string.
 */
package com.sellaza.taxapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * 字符串、网络工具
 */
public class StringUtil {
	// 11位手机号：1开头，第二位3-9
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 验证手机号格式
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNO(String mobiles) {
		// Example: "13812345678" matches and "12812345678" fails on its second digit; null gives
		// false.
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * 时间戳，用作文件名
	 * 
	 * @return
	 */
	public static String getTimeStap() {
		return String.valueOf(System.currentTimeMillis());
	}
}
