/*
 * Schedules and cancels repeating alarms that start a service. startPollingService registers the
 * caller's ready-made intent as a PendingIntent with request code 0. stopPollingService rebuilds
 * an intent from the class and action to find and cancel that alarm, then stops the running
 * service.
 */
package com.sellaza.taxapp.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 轮询服务：用AlarmManager定时启动Service
 */
public class PollingUtils {

	/**
	 * 开启轮询服务
	 * 
	 * @param context
	 * @param seconds
	 *            间隔秒数
	 * @param cls
	 * @param action
	 * @param intent
	 *            已带好action和参数的启动Intent
	 */
	public static void startPollingService(Context context, int seconds, Class<?> cls, String action, Intent intent) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		long triggerAtTime = SystemClock.elapsedRealtime();
		// The first run is immediate, then one every seconds × 1000 ms; ELAPSED_REALTIME does not
		// wake the device, so runs due during sleep wait until it wakes.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime, seconds * 1000, pendingIntent);
	}

	/**
	 * 停止轮询服务
	 * 
	 * @param context
	 * @param cls
	 * @param action
	 */
	public static void stopPollingService(Context context, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// PendingIntent matching ignores extras, so the alarm is found only if the start intent
		// had this same class and action.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		manager.cancel(pendingIntent);
		context.stopService(intent);
	}
}
