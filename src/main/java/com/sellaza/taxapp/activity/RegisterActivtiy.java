/*
 * Collects a user name and phone number for sign-up, checks them when the next image is tapped,
 * and passes both to VerificationCodeActivity as intent extras. onCreate sets the layout before
 * initView binds the views, so the views exist when the click listener reads them. A touch on the
 * screen hides the soft keyboard.
 */
package com.sellaza.taxapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.util.StringUtil;
import com.sellaza.taxapp.util.ToastUtil;

public class RegisterActivtiy extends Activity {
	public static Activity activity;
	private EditText edt_userName;
	private EditText edt_phoneNumble;
	private ImageView img_regiter_next;
	private TextView main_head_title;
	private ImageView main_head_left;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the most recently created instance in a static field that other classes can reach.
		activity = this;
		setContentView(R.layout.register);
		initView();
	}

	private void initView() {
		main_head_title = (TextView) findViewById(R.id.main_head_title);
		main_head_title.setText("注册");
		main_head_left = (ImageView) findViewById(R.id.main_head_left);
		main_head_left.setVisibility(View.VISIBLE);
		edt_userName = (EditText) findViewById(R.id.edt_userName);
		edt_phoneNumble = (EditText) findViewById(R.id.edt_phoneNumble);
		img_regiter_next = (ImageView) findViewById(R.id.img_regiter_next);
		img_regiter_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String userName = edt_userName.getText().toString();
				String userPhone = edt_phoneNumble.getText().toString();
				// The checks run in this order and show only the first failure: empty phone, then
				// empty name, then phone format. With both fields empty, only the empty-phone
				// toast appears. The text is not trimmed, so a name made only of spaces passes.
				if (!userPhone.isEmpty()) {
					if (!userName.isEmpty()) {
						if (StringUtil.isMobileNO(userPhone)) {
							Intent intent = new Intent(RegisterActivtiy.this, VerificationCodeActivity.class);
							// These extra keys must match what the next screen reads.
							intent.putExtra("userPhone", userPhone);
							intent.putExtra("userName", userName);
							startActivity(intent);
							overridePendingTransition(R.anim.in, R.anim.out);
						}else {
							ToastUtil.toastDialog(RegisterActivtiy.this, "手机号格式不正确", R.drawable.error);
						}
					}else {
						ToastUtil.toastDialog(RegisterActivtiy.this, "用户名不能为空！",R.drawable.error);
					}
				}else {
					ToastUtil.toastDialog(RegisterActivtiy.this, "手机号不能为空！",R.drawable.error);
				}
			}
		});
	}

	// 这里是一个隐藏软键盘的方法，在触屏也就是onTouch事件中调用即可。
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();// 得到当前页面的焦点,ps:有输入框的页面焦点一般会被输入框占据
		if (v == null) {
			return true;
		} else {
			return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);// 调用系统自带的隐藏软键盘的方法
		}
	}
	/**
	 * Public with a single View parameter, which is the signature android:onClick in a layout
	 * needs; it closes this screen.
	 */
	public void back(View v){
		finish();
	}
}
