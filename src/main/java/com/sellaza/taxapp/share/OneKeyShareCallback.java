/*
 * Shows a short failure toast when OnekeyShare.show cannot open the chooser.
 */
package com.sellaza.taxapp.share;

import android.content.Context;
import android.widget.Toast;

/**
 * Stands in for the share result listener of a share SDK that cannot be had. Android's share
 * chooser reports nothing back once an app was picked, so the only result left is that the
 * share could not be started.
 */
public class OneKeyShareCallback {
	/**
	 * Used only to build the toast.
	 */
	private Context context;

	public OneKeyShareCallback(Context context) {
		this.context = context;
	}

	/**
	 * 分享失败
	 */
	public void onError() {
		Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
	}
}
