/*
 * Base for the app's screens: it keeps a preferences helper, reports page starts and ends to the
 * analytics agent, and applies the slide animations on finish and on back. On each resume it opens
 * GesturePassWordOpenActivity on top when both the "home" and "isopen" preferences are true.
 */
package com.sellaza.taxapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类
 */
public class BaseActivity extends Activity {
	private SharedPreferencesUtils spUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
	}

	/**
	 * Toast提示框
	 * 
	 * @param message
	 *            提示消息
	 */
	public void toast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 结束当前Activity
	 */
	public void finishActivity() {
		finish();
		// finish already applies this transition; calling it again overrides with the same
		// animations.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);
	}

	/**
	 * 进入新的activity
	 */
	public void intoActivity() {
		// Only applies the enter animation, so call it right after startActivity, as
		// overridePendingTransition requires.
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	@Override
	protected void onResume() {
		// The page name is the activity's toString plus a fixed suffix, so it differs per
		// instance.
		MobclickAgent.onPageStart(this + "税官");
		MobclickAgent.onResume(this);
		// Both keys default to false, so the gesture screen appears only when both were stored as
		// true.
		if (spUtils.getBoolean("home", false)) {
			if (spUtils.getBoolean("isopen", false)) {
				Intent intent = new Intent(getApplicationContext(), GesturePassWordOpenActivity.class);
				startActivity(intent);
			}
		}
		System.out.println("");
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this + "税官");
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键，实现退出动画
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finishActivity();
		}
		// The event still reaches super after finishActivity.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回按钮的监听 xml中统一监听设置处理
	 */
	public void back(View view) {
		finishActivity();
	}
}
