/*
 * Records a Home key press by setting the "home" preference to true whenever the system closes
 * dialogs for the "homekey" reason. Other actions and reasons are ignored, and nothing here resets
 * the flag.
 */
package com.sellaza.taxapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sellaza.taxapp.util.SharedPreferencesUtils;

/**
 * 监听Home键：按下Home键离开应用后，回来时需要验证手势密码
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			// The constant is on the left of equals, so an intent without a reason extra is simply
			// ignored.
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
				SharedPreferencesUtils.getSharedPreferencesUtil(context).setValue("home", true);
			}
		}
	}
}
