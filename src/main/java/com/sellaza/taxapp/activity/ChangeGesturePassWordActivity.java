/*
 * Lets the user either turn off or replace the gesture password kept under "gpassword" in
 * preferences; the "tag" extra chooses which, with "1" turning it off. A ContentView built with
 * the stored pattern reports each drawing through the GestureCallBack. tag counts the stage, and
 * flag records whether preferences may no longer hold the original pattern. Leaving by the head
 * button or the back key while flag is 3 writes the saved oldpd back, so an unfinished change
 * keeps the old password.
 */
package com.sellaza.taxapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.gesture.ContentView;
import com.sellaza.taxapp.gesture.Drawl;
import com.sellaza.taxapp.gesture.LockIndicator;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.ToastUtil;

/**
 * 
 * 描述：修改手势
 * 
 */
public class ChangeGesturePassWordActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView main_head_title;
	private ImageView main_head_left;
	private FrameLayout body_layout;
	// 绘制解锁界面相关
	private ContentView content;
	/**
	 * 0 while the old pattern is being checked, 1 once it matched and a new pattern is awaited.
	 */
	private int tag = 0;
	private ProgressDialog pdDialog;
	// 修改密码界面相关
	private TextView tv_lookpassword;// 忘记密码
	private TextView tv_notice;// 提示语
	private LockIndicator lock_title;// 手势标题
	private RelativeLayout relative1;// 设置
	private RelativeLayout relative2;// 设置
	private RelativeLayout relative3;// 设置
	private RelativeLayout relative4;// 设置
	private Button btn_exit;// 取消当前界面
	private String extratag;// 判断是修改手势还是关闭手势 标识

	private EtaxApplication app;
	private SharedPreferencesUtils spUtils;
	private SharedPreferencesUtils preferencesUtils;
	/**
	 * Pattern read at start; it is written back if the user leaves mid-change.
	 */
	private String oldpd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setgesturepassword);
		initView();
	}

	private void initView() {
		spUtils = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		app = (EtaxApplication) getApplication();
		main_head_title = (TextView) findViewById(R.id.main_head_title);
		main_head_left = (ImageView) findViewById(R.id.main_head_left);

		tv_lookpassword = (TextView) findViewById(R.id.tv_lookpassword);
		tv_lookpassword.setOnClickListener(this);
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		lock_title = (LockIndicator) findViewById(R.id.lock_title);

		main_head_left.setVisibility(View.VISIBLE);
		main_head_left.setOnClickListener(this);
		body_layout = (FrameLayout) findViewById(R.id.body_layout);
		extratag = this.getIntent().getStringExtra("tag");
		// Only "1" gets the close title. At stage 0, checkedSuccess acts only for "1" or "2".
		if (extratag.equals("1")) {
			main_head_title.setText("关闭手势密码");
			tv_notice.setText("请输入旧密码");
		} else {
			main_head_title.setText("修改手势密码");
		}
		String old = spUtils.getString("gpassword");
		oldpd = old;
		content = new ContentView(this, old, new Drawl.GestureCallBack() {

			@Override
			public void checkedSuccess(String pattern) {

				if (tag == 0) {
					// The stored pattern is removed as soon as the old one matches, and flag 3
					// marks that it must be restored on an early exit.
					spUtils.remove("gpassword");
					if (extratag.equals("2")) {
						flag = 3;
						tv_notice.setText("请绘制新手势密码");
						lock_title.setPath(pattern);
						tag++;
					} else if (extratag.equals("1")) {
						ToastUtil
								.toastDialog(ChangeGesturePassWordActivity.this,
										"关闭成功", R.drawable.success);
						// Clearing isopen stops BaseActivity.onResume from opening the gesture
						// screen.
						spUtils.setValue("isopen", false);
						finishActivity();
					}
				} else if (tag == 1) {
					// flag 2 means the new pattern is stored, so leaving no longer restores oldpd.
					flag = 2;
					ToastUtil.toastDialog(ChangeGesturePassWordActivity.this,
							"修改完成", R.drawable.success);
					spUtils.setValue("gpassword", pattern);
					finishActivity();
				}
			}

			@Override
			public void checkedFail(String pattern) {
				tv_notice.setText("与原密码不一致，请重新输入密码");
				int red = getResources().getColor(R.color.red);
				tv_notice.setTextColor(red);
				lock_title.setPath(pattern);
				flag = 3;
			}

			@Override
			public void fisrt(String pattern) {
				tv_notice.setText("请再次绘制手势密码");
				// Stores the first drawing at once, before it is confirmed; flag 3 lets an early
				// exit undo it.
				spUtils.setValue("gpassword", pattern);
				flag = 3;
				lock_title.setPath(pattern);
			}

			@Override
			public void drawing(String pattern) {
				lock_title.setPath(pattern);
			}

			@Override
			public void minlen(String pattern) {
				tv_notice.setText("不能少于4个点");
				int red = getResources().getColor(R.color.red);
				tv_notice.setTextColor(red);
			}
		});
		content.setParentView(body_layout);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_head_left) {
			if (flag == 3) {
				spUtils.setValue("gpassword", oldpd);
			}
			finishActivity();
		} else if (v.getId() == R.id.tv_lookpassword) {
			Intent intent = new Intent(this,
					GesturePassWordBackActivity.class);
			startActivity(intent);
			finish();
		}
	}
	/**
	 * 0 before any check, 3 while preferences may hold a removed or unconfirmed pattern, 2 after
	 * the new one is saved.
	 */
	private int flag = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键，实现退出动画
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (flag == 3) {
				spUtils.setValue("gpassword", oldpd);
			}
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
}
