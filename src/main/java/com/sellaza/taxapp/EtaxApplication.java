/*
 * Process-wide application object. On start it wires up push registration, the map SDK, the
 * network request queue, image loading and a Home-key listener, then publishes itself through
 * getInstance. It also holds state shared between screens: a selected map route, and the session
 * cookie. checkSessionCookie saves that cookie from responses and addSessionCookie adds it to
 * outgoing headers, both through the preferences helper created in init. Request code asks
 * getDomain for the base address of every endpoint.
 */
package com.sellaza.taxapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.RouteLine;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.receiver.HomeWatcherReceiver;
import com.sellaza.taxapp.receiver.PushMessageReceiver;
import com.sellaza.taxapp.util.SharedPreferencesUtils;

import java.util.Map;

public class EtaxApplication extends FrontiaApplication {
	private static final String COOKIE_KEY = "Cookie";
	private static final String SET_COOKIE_KEY = "Set-Cookie";
	private static final String SESSION_COOKIE = "sessionid";
	
	private static EtaxApplication instance;
	private MsgReceiver updateListViewReceiver;
	private static HomeWatcherReceiver mHomeKeyReceiver = null;
	private SharedPreferencesUtils mSpUtil;
	private String domain;//目前在此保存服务器域

	@Override
	public void onCreate() {
		super.onCreate();
		init();

		// Assigned only after init returns, so getInstance yields null until onCreate's setup has
		// finished.
		instance = this;
	}

	@SuppressWarnings("unused")
	private void init() {
		updateListViewReceiver = new MsgReceiver();// 新建消息广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.qq.xgdemo.activity.UPDATE_LISTVIEW");

		registerReceiver(updateListViewReceiver, filter);

		XGPushManager.registerPush(getApplicationContext(),
				new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						System.out.println("注册成功");
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						
					}
				});// 注册推送服务

		SDKInitializer.initialize(getApplicationContext());

		RequestManager.init(this);

		mSpUtil = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());

		// When a channel id was saved earlier, it is passed to PushMessageReceiver along with the
		// stored app and user ids; an empty or missing id skips this step.
		String channelId = mSpUtil.getString("channelId");
		if (!TextUtils.isEmpty(channelId)) {
			String userId = mSpUtil.getString("userId");
			String appid = mSpUtil.getString("appid");
			PushMessageReceiver.setPushBind(appid, userId, channelId);
		}

		// 图片加载配置：线程池、内存缓存、硬盘缓存
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPoolSize(3).threadPriority(3)

		.memoryCacheSize(1500000).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCacheSize(20000000).memoryCache(new WeakMemoryCache())
				.build();

		// Configured above with three loader threads, about 1.5 MB of weakly held memory cache,
		// and about 20 MB on disc under MD5-hashed file names.
		ImageLoader.getInstance().init(config);
		registerHomeKeyReceiver(getApplicationContext()); // 注册点击Home键监听
	}

	private static void registerHomeKeyReceiver(Context context) {
		mHomeKeyReceiver = new HomeWatcherReceiver();
		// ACTION_CLOSE_SYSTEM_DIALOGS is broadcast by the system when the Home key is pressed,
		// among other cases.
		final IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	private static void unregisterHomeKeyReceiver(Context context) {
		if (null != mHomeKeyReceiver) {
			context.unregisterReceiver(mHomeKeyReceiver);
		}
	}

	public static EtaxApplication getInstance() {
		return instance;
	}

	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}

	private RouteLine routeLine;

	public void setRouteLine(RouteLine routeLine) {
		this.routeLine = routeLine;
	}

	public RouteLine getRouteLine() {
		return routeLine;
	}
	
	public final void checkSessionCookie(Map<String, String> headers) {
		// Keeps only the first segment of Set-Cookie: "sessionid=ab12; Path=/" is stored as
		// "sessionid=ab12" under the sessionid key, replacing any earlier value. An empty header
		// leaves the stored value alone.
		if (headers.containsKey(SET_COOKIE_KEY)) {
			String cookie = headers.get(SET_COOKIE_KEY);
			if (cookie.length() > 0) {
				String[]splitCookie = cookie.split(";");
				cookie = splitCookie[0];
				mSpUtil.setValue(SESSION_COOKIE, cookie);
			}
		}
	}

	public final void addSessionCookie(Map<String, String> headers) {
		// Puts the value saved by checkSessionCookie first in the Cookie header, joined to any
		// cookie already there: stored "sessionid=ab12" plus "lang=zh" gives
		// "sessionid=ab12;lang=zh". With nothing stored, the headers are left unchanged. Both
		// cookie methods need onCreate to have run, because mSpUtil is created in init.
		String sessionId = mSpUtil.getString(SESSION_COOKIE, "");
		if (sessionId.length() > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append(sessionId);
			if (headers.containsKey(COOKIE_KEY)) {
				builder.append(";");
				builder.append(headers.get(COOKIE_KEY));
			}
			headers.put(COOKIE_KEY, builder.toString());
		}
	}
	
	public void setDomain(String domain){
		this.domain = domain;
	}
	
	public String getDomain(){
		return "http://demo-login.example:8100/Itaxer";
	}
}
