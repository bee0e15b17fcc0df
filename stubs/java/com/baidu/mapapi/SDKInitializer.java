// Stand-in for the Baidu map SDK, which no registry serves: the app initialises it and shows no map.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/**
	 * Empty here, while Baidu's initialize prepares the map engine that map views need.
	 */
	public static void initialize(Context context) {
	}
}
