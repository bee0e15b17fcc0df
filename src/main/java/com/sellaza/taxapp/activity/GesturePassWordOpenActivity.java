/*
 * Locks the app behind the stored gesture password until the pattern is drawn correctly.
 * ContentView receives the saved "gpassword" and the body layout, and reports back through
 * Drawl.GestureCallBack. A match clears the "home" flag and closes this screen, while a mismatch
 * or a pattern with fewer than four points shows a red notice. The forgotten-password link
 * replaces this screen with the phone-code screen, and Back sends the user to the launcher instead
 * of into the app.
 */
package com.sellaza.taxapp.activity;

import android.app.Activity;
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
import com.sellaza.taxapp.util.SharedPreferencesUtils;

//验证手势密码
public class GesturePassWordOpenActivity extends Activity implements View.OnClickListener {

	private RelativeLayout relative1;
	private RelativeLayout relative2;
	private RelativeLayout relative3;
	private RelativeLayout relative4;
	private SharedPreferencesUtils preferencesUtils;
	private EtaxApplication app;
	private ImageView main_head_left;
	private TextView main_head_title;
	private ContentView content;

	private ProgressDialog pdDialog;
	private Button btn_exit;
	private FrameLayout body_layout;
	private SharedPreferencesUtils spUtils;
	private TextView tv_notice;
	private TextView tv_lookpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opengesturepassword);
		initView();
	}

	private void initView() {
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(this.getApplicationContext());
        app = (EtaxApplication) getApplication();
		body_layout = (FrameLayout) findViewById(R.id.body_layout);
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		tv_lookpassword = (TextView) findViewById(R.id.tv_lookpassword);
		tv_lookpassword.setOnClickListener(this);

		// The password is read once here, so the view is given the value stored when this screen
		// opened.
		String savedPassword = spUtils.getString("gpassword");

		content = new ContentView(this, savedPassword, new Drawl.GestureCallBack() {

			@Override
			public void checkedSuccess(String password) {
				// This is the same "home" flag that the phone-code screen clears when its login
				// succeeds.
				spUtils.setValue("home", false);
				finish();
			}

			@Override
			public void checkedFail(String password) {
				tv_notice.setText("手势密码错误，请请重新输入");
				tv_notice.setTextColor(getResources().getColor(R.color.red));
			}

			@Override
			public void fisrt(String password) {
			}

			@Override
			public void drawing(String password) {
			}

			@Override
			public void minlen(String password) {
				tv_notice.setText("不能少于4个点");
				tv_notice.setTextColor(getResources().getColor(R.color.red));
			}
		});
		content.setParentView(body_layout);

	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_lookpassword) {
			
			// finish() follows the start of the recovery screen, so returning from it does not
			// land back on this lock.
			Intent intent = new Intent(this, GesturePassWordBackActivity.class);

			startActivity(intent);
			finish();

		}



	}

	// 返回键时回到桌面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held Back key opens the home screen; the key is still passed
		// to the default handling afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}


}
