/*
 * Calls Util.toastDialog with a fixed short duration, so callers pass only the text and icon.
 */
package com.sellaza.taxapp.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框
 */
public class ToastUtil {

	/**
	 * 带图标的短提示，icon为0时不显示图标
	 * 
	 * @param context
	 * @param msg
	 * @param icon
	 */
	public static void toastDialog(Context context, String msg, int icon) {
		Util.toastDialog(context, msg, icon, Toast.LENGTH_SHORT);
	}
}
