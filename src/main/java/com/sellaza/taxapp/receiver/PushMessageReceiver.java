/*
 * Handles push callbacks from the Frontia push SDK. A successful bind is written to shared
 * preferences and copied into the static pushBind, which other code reads through getPushBind. A
 * pass-through message lights the badge on the live MainActivity, if there is one. A tapped
 * notification starts MainActivity. pushBind belongs to the process and stays null until onBind
 * succeeds in this process or setPushBind is called.
 */
package com.sellaza.taxapp.receiver;

import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.sellaza.taxapp.activity.MainActivity;
import com.sellaza.taxapp.util.Logger;
import com.sellaza.taxapp.util.SharedPreferencesUtils;

/**
 * 推送消息接收：保存绑定信息，新消息时显示未读提示
 */
public class PushMessageReceiver extends FrontiaPushMessageReceiver {
	private static final String TAG = PushMessageReceiver.class.getSimpleName();

	// 当前的推送绑定，未绑定时为null
	private static PushBind pushBind;

	public static void setPushBind(String appid, String userId, String channelId) {
		pushBind = new PushBind(userId, channelId);
	}

	public static PushBind getPushBind() {
		return pushBind;
	}

	/**
	 * 绑定结果：成功时保存appid、userId、channelId，下次启动时由EtaxApplication读回
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
		Logger.d(TAG, "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId + " channelId="
				+ channelId + " requestId=" + requestId);
		// Zero means success; any other code leaves both the stored values and pushBind untouched,
		// so an earlier bind stays in effect.
		if (errorCode == 0) {
			SharedPreferencesUtils spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(context);
			spUtils.setValue("appid", appid);
			spUtils.setValue("userId", userId);
			spUtils.setValue("channelId", channelId);
			// Preferences are written before the static field is set, so a later process start can
			// rebuild the bind from them.
			setPushBind(appid, userId, channelId);
		}
	}

	/**
	 * 收到透传消息：首页显示新消息小红点
	 */
	@Override
	public void onMessage(Context context, String message, String customContentString) {
		Logger.d(TAG, "onMessage message=" + message + " customContent=" + customContentString);
		// MainActivity.activity is a static reference; with no live home screen the message is
		// only logged.
		if (MainActivity.activity != null) {
			MainActivity.activity.showNewMessage();
		}
	}

	/**
	 * 点击通知：打开首页并显示新消息小红点
	 */
	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {
		Logger.d(TAG, "onNotificationClicked title=" + title + " description=" + description);
		Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
		// The application context is not an Activity, so starting an activity from it needs a new
		// task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("fromReceiver", true);
		context.getApplicationContext().startActivity(intent);
	}

	/**
	 * 推送绑定信息
	 */
	public static class PushBind {
		private final String userId;
		private final String channelId;

		public PushBind(String userId, String channelId) {
			this.userId = userId;
			this.channelId = channelId;
		}

		public String getUserId() {
			return userId;
		}

		public String getChannelId() {
			return channelId;
		}
	}
}
