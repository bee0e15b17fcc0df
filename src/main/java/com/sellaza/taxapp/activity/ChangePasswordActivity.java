/*
 * Lets a signed-in user change the password. changeBtn checks the three fields and the typed old
 * password against the stored value, then shows a spinner and starts NetCommitThread. That thread
 * posts the user id with both passwords run through Md5Util.getMD5Str. When the reply code is 0,
 * the success listener stores the new hashed password, opens SetActivity and closes this screen;
 * any other code or a network error only shows a toast. oldPassword and newPassword are shared
 * between the click and the thread, so they must be set before the thread starts.
 */
package com.sellaza.taxapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.Logger;
import com.sellaza.taxapp.util.Md5Util;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.StringUtil;
import com.sellaza.taxapp.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 修改密码
 *
 */
public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText et_OldPassword, et_NewPassword, et_OkNewPassword;
	private TextView tv_Title;
	private ImageView main_head_left;
	/**
	 * Session values read once in initView from shared preferences; they stay null until then.
	 */
	private String userServerId = null;
	private String userToken = null;
	/**
	 * Stored password value read in initView; when it is empty, changeBtn skips the local
	 * old-password check and leaves that to the server.
	 */
	private String password = null;
	private SharedPreferencesUtils spUtils;
	private EtaxApplication app;
	private ProgressDialog pdDialog;
	/**
	 * Written by changeBtn on each tap and read later by NetCommitThread and the success listener.
	 */
	private String oldPassword = null, newPassword = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		initView();
	}

	private void initView() {
		app = (EtaxApplication) getApplication();
		tv_Title = (TextView) findViewById(R.id.main_head_title);
		main_head_left = (ImageView) findViewById(R.id.main_head_left);
		tv_Title.setText("修改密码");
		main_head_left.setOnClickListener(this);
		main_head_left.setVisibility(View.VISIBLE);

		et_OldPassword = (EditText) findViewById(R.id.et_old_password);
		et_NewPassword = (EditText) findViewById(R.id.et_new_password);
		et_OkNewPassword = (EditText) findViewById(R.id.et_oknew_password);
		spUtils = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		userServerId = spUtils.getString("user_id");
		userToken = spUtils.getString("access_token");
		password = spUtils.getString("password");
	}

	/** 点击空白处，隐藏键盘 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns the result of hiding the keyboard when a view has focus, and true otherwise.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		if (null != v) {
			return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.main_head_left) {
			finishActivity();
		}
	}

	/**
	 * 修改密码的接口
	 * 
	 * @param view
	 */
	public void changeBtn(View view) {

		// Copied into fields before the checks; the thread and the success listener read these
		// copies, not the EditTexts.
		oldPassword = et_OldPassword.getText().toString();
		newPassword = et_NewPassword.getText().toString();
		if (TextUtils.isEmpty(et_OldPassword.getText().toString())) {
			Util.toastDialog(this, "请填写原密码", R.drawable.error,
					Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(et_NewPassword.getText().toString())) {
			Util.toastDialog(this, "请填写新密码", R.drawable.error,
					Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(et_OkNewPassword.getText().toString())) {
			Util.toastDialog(this, "请填写确认密码", R.drawable.error,
					Toast.LENGTH_SHORT);
		} else if (!TextUtils.isEmpty(password) && !(password.equals(Md5Util.getMD5Str(oldPassword)))) {
			Util.toastDialog(this, "原密码输入错误", R.drawable.error,
					Toast.LENGTH_SHORT);
		} else if (!(et_NewPassword.getText().toString()
				.equals(et_OkNewPassword.getText().toString()))) {
			Util.toastDialog(this, "新密码与确认密码不一致", R.drawable.error,
					Toast.LENGTH_SHORT);
		} else {
			if (StringUtil.isConnect(getApplicationContext())) {
				// A new thread starts only when no spinner is showing, so a second tap while one
				// is visible does nothing and the change is not submitted twice. The dialog is
				// created once and reused afterwards.
				if (pdDialog == null) {
					pdDialog = new ProgressDialog(this);
					pdDialog.setMessage("正在提交...");
					pdDialog.setCancelable(false);
					pdDialog.setIndeterminate(false);
					pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pdDialog.show();
					NetCommitThread thread = new NetCommitThread();
					thread.start();
				} else if (!pdDialog.isShowing()) {
					pdDialog.show();
					NetCommitThread thread = new NetCommitThread();
					thread.start();
				}
			} else {
				Util.toastDialog(this, "请检查网络", R.drawable.error,
						Toast.LENGTH_SHORT);
			}
		}

	}

	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObj) {
				if (pdDialog != null) {
					pdDialog.dismiss();
				}
				// A missing code counts as -1, so only an explicit 0 is treated as success.
				if (jsonObj.optInt("code", -1) == 0) {
					// 这里给修改新密码

					String md5password = Md5Util.getMD5Str(newPassword);
					// Both keys get the hash of the new password, so a later run of changeBtn
					// compares against the new value.
					spUtils.setValue("userPassword", md5password);
					spUtils.setValue("password", md5password);

					Intent intent = new Intent(getApplicationContext(),
							SetActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_right_in);
					ChangePasswordActivity.this.finish();
					Util.toastDialog(ChangePasswordActivity.this, "修改成功",
							R.drawable.success, Toast.LENGTH_SHORT);

				} else {
					Util.toastDialog(ChangePasswordActivity.this, "修改失败",
							R.drawable.error, Toast.LENGTH_SHORT);
				}

			}

		};

	}

	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				Util.toastDialog(ChangePasswordActivity.this, "网络不给力",
						R.drawable.error, Toast.LENGTH_SHORT);
				if (pdDialog != null) {
					pdDialog.dismiss();
				}

			}

		};

	}

	/**
	 * Builds the form map and queues the POST; the request's listeners, not this thread, handle
	 * the reply.
	 */
	class NetCommitThread extends Thread {

		@Override
		public void run() {
			super.run();
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", userServerId);
			map.put("old_password",
					Md5Util.getMD5Str(oldPassword));

			map.put("new_password",
					Md5Util.getMD5Str(newPassword));
			EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(
					app.getDomain(), "/v2/console/update_password"),
					requestSuccessListener(), requestErrorListener(), map);
			RequestManager.addRequest(request);

		}

	}

}
