/*
 * Fetches the whole message history of one consultation on each start and broadcasts it.
 * onStartCommand begins at page 1 with an empty list. Each successful response adds its parsed
 * items to that same list and requests the next page while pages come back full. The chain ends at
 * a short page, an error code or a missing items array, and only then is the gathered list
 * broadcast.
 */
package com.sellaza.taxapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellaza.taxapp.AppException;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.bean.ChatHistoryBean;
import com.sellaza.taxapp.bean.parser.ChatHistoryParser;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.Logger;
import com.sellaza.taxapp.util.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 在线咨询轮询服务：由PollingUtils定时启动，取该咨询的全部消息，广播给ChatOnlineActivity（由它去掉已显示的消息）
 */
public class ReplyPollingService extends Service {
	private static final String TAG = "ReplyPollingService";
	// ChatOnlineActivity接收的广播
	private static final String ACTION_REPLY_MSG = "com.taxapp.reply.msg";
	private static final int PAGE_SIZE = 10;

	private SharedPreferencesUtils spUtils;
	private EtaxApplication app;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		app = (EtaxApplication) getApplication();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or an empty consult_id starts nothing; START_NOT_STICKY means a killed
		// service is not restarted, so it waits for the next start.
		if (intent != null) {
			String consult_id = intent.getStringExtra("consult_id");
			if (!TextUtils.isEmpty(consult_id)) {
				getReplyList(consult_id, 1, new ArrayList<ChatHistoryBean>());
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * 按页取消息记录，取完所有页后广播
	 */
	private void getReplyList(String consult_id, int pagenumber, ArrayList<ChatHistoryBean> list) {
		Map<String, String> map = new HashMap<String, String>();
		// Values missing from preferences come back as "" and are sent that way.
		map.put("access_token", spUtils.getString("access_token"));
		map.put("user_id", spUtils.getString("user_id"));
		map.put("consult_id", consult_id);
		map.put("pagesize", String.valueOf(PAGE_SIZE));
		map.put("pagenumber", String.valueOf(pagenumber));
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(
				URLs.getURL(app.getDomain(), "/v2/console/consult_history_list"),
				requestSuccessListener(consult_id, pagenumber, list), requestErrorListener(), map);
		RequestManager.addRequest(request);
	}

	private Response.Listener<JSONObject> requestSuccessListener(final String consult_id, final int pagenumber,
			final ArrayList<ChatHistoryBean> list) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				JSONArray items = jsonObj.optJSONArray("items");
				// A missing code reads as -1 and counts as failure.
				if (jsonObj.optInt("code", -1) == 0 && items != null) {
					try {
						list.addAll(new ChatHistoryParser().listBuilder(items));
					} catch (AppException e) {
						e.printStackTrace();
						// A parse failure ends the chain with no broadcast, so the pages already
						// gathered are dropped.
						return;
					}
					// 满页时继续取下一页
					if (items.length() == PAGE_SIZE) {
						// Example: 23 messages arrive as pages of 10, 10 and 3 and are broadcast
						// once as 23; exactly 20 needs a third, empty page to stop.
						getReplyList(consult_id, pagenumber + 1, list);
						return;
					}
				}
				// Also reached on a non-zero code, so pages gathered before it are still
				// broadcast.
				if (!list.isEmpty()) {
					Intent intent = new Intent(ACTION_REPLY_MSG);
					intent.putParcelableArrayListExtra("reply_message", list);
					sendBroadcast(intent);
				}
			}
		};
	}

	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error ends the chain silently; nothing is broadcast for this start.
				Logger.d(TAG, "polling error");
			}
		};
	}
}
