/*
 * Reads the display metrics of the context's resources to give the screen width and height in
 * pixels.
 */
package com.sellaza.taxapp.anim;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 设备信息
 */
public class DeviceUtility {

	/**
	 * 屏幕大小
	 * 
	 * @return {宽, 高}，单位 px
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
