/*
 * Gesture-password settings screen where the stored "isopen" flag decides both the on/off icon and
 * where each row leads. onCreate only binds views and listeners; onResume rereads the flag each
 * time the screen comes to the front, so a change made on the set or change screens shows here
 * afterwards. The enable row opens the reset screen when a gesture password is on and the setup
 * screen when it is off; the modify row works only when it is on.
 */
package com.sellaza.taxapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.ToastUtil;

/**
 * 设置手势密码引进页
 */
public class GesturePassWordActivity extends BaseActivity implements View.OnClickListener {
	private ImageView main_head_left;// 头部左侧按钮
	private TextView main_head_title, textView1;// 头部标题
	private RelativeLayout relative1, relative2, relative3,relative4;// 开启，绑定,修改，解绑
	private SharedPreferencesUtils spUtils;
	private EtaxApplication app;
	private ProgressDialog pdDialog;
	/**
	 * Cached copy of the "isopen" preference, default false; onClick relies on the value last
	 * loaded by onResume.
	 */
	private boolean isopen;
	private ImageView imageView1;
	private SharedPreferencesUtils preferencesUtils;
	private Button btn_exit;// 退出账号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpassword);
		initView();
	}

	// 初始化控件
	private void initView() {
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		app = (EtaxApplication) getApplication();
		main_head_title = (TextView) findViewById(R.id.main_head_title);
		textView1 = (TextView) findViewById(R.id.textView1);
		main_head_left = (ImageView) findViewById(R.id.main_head_left);
		
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		
		relative1 = (RelativeLayout) findViewById(R.id.relative1);
		relative3 = (RelativeLayout) findViewById(R.id.relative3);
		main_head_title.setText("手势密码");
		
		main_head_left.setOnClickListener(this);
		main_head_left.setVisibility(View.VISIBLE);
		relative3.setOnClickListener(this);
		relative1.setOnClickListener(this);
		isopen = spUtils.getBoolean("isopen", false);

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;

		if (v.getId() == R.id.main_head_left) {// 返回按钮
			finishActivity();

		} else if (v.getId() == R.id.relative1) { // 启用设置
			// tag "1" asks ChangeGesturePassWordActivity for a reset, while tag "2" below asks for
			// a change.
			if (isopen) {
				intent = new Intent(getApplicationContext(), ChangeGesturePassWordActivity.class);
				intent.putExtra("tag", "1");// 重置
			} else {
				intent = new Intent(getApplicationContext(), SetGesturePassWordActivity.class);
			}
		} else if (v.getId() == R.id.relative2) { // 绑定

		} else if (v.getId() == R.id.relative3) {// 修改
			// With the gesture password off, only a toast is shown and no screen opens.
			if (!isopen) {
				ToastUtil.toastDialog(this, "请先开启手势密码", R.drawable.success);
				return;
			} else {
				intent = new Intent(getApplicationContext(), ChangeGesturePassWordActivity.class);
				intent.putExtra("tag", "2"); // 修改
			}
		}

		// Branches that build no intent, such as the bind row, open nothing.
		if (intent != null) {
			startActivity(intent);
			intoActivity();
		}
	}

	@Override
	protected void onResume() {
		// Reloaded here rather than only in initView so the icon and click targets follow a
		// password just set or removed.
		isopen = spUtils.getBoolean("isopen", false);
		if (isopen) {
			imageView1.setImageDrawable(getResources().getDrawable(R.drawable.open));
		} else {
			imageView1.setImageDrawable(getResources().getDrawable(R.drawable.close));
		}
		super.onResume();
	}

}
