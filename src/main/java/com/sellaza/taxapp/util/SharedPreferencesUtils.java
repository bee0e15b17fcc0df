/*
 * Wraps one private preferences file in a single shared instance for the process; each setter
 * commits at once on the calling thread.
 */
package com.sellaza.taxapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局配置保存：登录信息、会话、手势密码等
 */
public class SharedPreferencesUtils {
	private static final String PREFERENCES_NAME = "taxapp";

	private static SharedPreferencesUtils spUtils;
	private SharedPreferences sp;

	private SharedPreferencesUtils(Context context) {
		// The application context keeps the shared instance from holding whichever Activity asked
		// first.
		sp = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * synchronized, so two first calls cannot build two instances; contexts passed on later calls
	 * are ignored.
	 */
	public static synchronized SharedPreferencesUtils getSharedPreferencesUtil(Context context) {
		if (spUtils == null) {
			spUtils = new SharedPreferencesUtils(context);
		}
		return spUtils;
	}

	// 未保存的值返回""
	public String getString(String key) {
		return sp.getString(key, "");
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public int getInt(String key) {
		// A missing int key reads as 0.
		return sp.getInt(key, 0);
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	// 立即写入：退出程序(System.exit)前写的值也要保存下来
	public void setValue(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void setValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void setValue(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void remove(String key) {
		// After removal, the getters return their default values for this key.
		sp.edit().remove(key).commit();
	}

	// 退出登录时清除全部
	public void clear() {
		sp.edit().clear().commit();
	}
}
