/*
 * Runs a forgot-password flow: the user enters a phone number, requests a verification code, then
 * submits that code with a new password. onClick validates the fields and, if no progress dialog
 * is showing, starts a NetThread with tag 1 (code) or 2 (reset), which posts the Volley request.
 * The tag is passed to requestSuccessListener, so one callback handles both requests. A successful
 * code request starts a Timer that feeds remaining seconds to handler for a countdown on the
 * get-code button. A successful reset stores the MD5 of the new password and finishes, and
 * onDestroy cancels the timer.
 */
package com.sellaza.taxapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SearchPassWordActivity extends Activity implements View.OnClickListener {
	private EditText edt_phoneNumble;
	private TextView tv_CheckCode_timer;
	private TextView iv_register_btn;
	private EditText et_password;
	private EditText et_checkcode;
	private String phone;
	private String password;
	private String checkcode;
	private Timer timer;
	private ImageView main_head_left;
	private ProgressDialog pdDialog;
	private SharedPreferencesUtils spUtils;
	private EtaxApplication app;
	/**
	 * Set by NetThread to the tag of the latest request; the success listener branches on its own
	 * captured tag instead.
	 */
	public int checkCodeFlag;
	private String userToken;
	private String newpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_passworld);
		initView();
	}

	private void initView() {
		app = (EtaxApplication) getApplication();
		spUtils = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		TextView tv = (TextView) findViewById(R.id.main_head_title);
		tv.setText("忘记密码");
		main_head_left = (ImageView) findViewById(R.id.main_head_left);
		main_head_left.setVisibility(View.VISIBLE);
		userToken = spUtils.getString("userToken");
		edt_phoneNumble = (EditText) findViewById(R.id.edt_phoneNumble);
		tv_CheckCode_timer = (TextView) findViewById(R.id.tv_get_checkcode);
		iv_register_btn = (TextView) findViewById(R.id.iv_register_btn);
		et_password = (EditText) findViewById(R.id.et_password);
		et_checkcode = (EditText) findViewById(R.id.et_checkcode);
		tv_CheckCode_timer.setOnClickListener(this);
		iv_register_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All three fields are read on every click, before the switch, so NetThread and the reset
		// callback use the values typed at the time of the latest click.
		phone = edt_phoneNumble.getText().toString();
		password = et_password.getText().toString();
		checkcode = et_checkcode.getText().toString();
		switch (v.getId()) {
		case R.id.tv_get_checkcode:
			if (TextUtils.isEmpty(phone)) {
				Util.toastDialog(this, "请填写手机号", R.drawable.error,
						Toast.LENGTH_SHORT);
			} else {
				if (!StringUtil.isMobileNO(phone)) {
					Util.toastDialog(this, "您填写的手机格式不正确",
							R.drawable.error, Toast.LENGTH_SHORT);
				} else {
					// isMobileNO was already checked above, so only the connectivity test can fail
					// here, which leads to the network toast.
					if (StringUtil.isMobileNO(phone)
							&& StringUtil.isConnect(getApplicationContext())) {

						// The dialog doubles as a busy flag: while it is showing, clicks start no
						// new request. It is built once and reused, so its message stays the text
						// it was first created with, even for the other action.
						if (pdDialog == null) {

							pdDialog = new ProgressDialog(this);
							pdDialog.setMessage("正在发送...");
							pdDialog.setCancelable(false);
							pdDialog.setIndeterminate(false);
							pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							pdDialog.show();
							new Thread(new NetThread(1)).start();
						} else if (!pdDialog.isShowing()) {
							pdDialog.show();
							new Thread(new NetThread(1)).start();
						}

					} else {
						Util.toastDialog(this, "请检查网络", R.drawable.error,
								Toast.LENGTH_SHORT);
					}
				}
			}
			break;
		case R.id.iv_register_btn:
			// Checks run in the order phone, code, password, and only the first empty field is
			// reported; a reset does not check the phone format.
			if (TextUtils.isEmpty(phone)) {
				Util.toastDialog(this, "请填写手机号", R.drawable.error,
						Toast.LENGTH_SHORT);
			} else if (TextUtils.isEmpty(checkcode)) {
				Util.toastDialog(this, "请填写验证码", R.drawable.error,
						Toast.LENGTH_SHORT);
			} else if (TextUtils.isEmpty(password)) {
				Util.toastDialog(this, "请填写新密码", R.drawable.error,
						Toast.LENGTH_SHORT);
			} else {
				if (StringUtil.isConnect(getApplicationContext())) {
					
					if (pdDialog == null) {

						pdDialog = new ProgressDialog(this);
						pdDialog.setMessage("正在重置...");
						pdDialog.setCancelable(false);
						pdDialog.setIndeterminate(false);
						pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						pdDialog.show();
						new Thread(new NetThread(2)).start();
					} else if (!pdDialog.isShowing()) {
						pdDialog.show();
						new Thread(new NetThread(2)).start();
					}

				} else {
					Util.toastDialog(this, "请检查网络", R.drawable.error,
							Toast.LENGTH_SHORT);
				}
			}
			break;
		

		default:
			break;
		}
	}

	/**
	 * Receives the remaining seconds: 1 to 100 shows the countdown text, while 0 or any value
	 * outside that range restores the enabled button and its normal background.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what > 0 && message.what <= 100)
				tv_CheckCode_timer.setText(message.what + "s" + "重新获取 ");
			else {
				tv_CheckCode_timer.setEnabled(true);
				tv_CheckCode_timer.setText("获取验证码");
				tv_CheckCode_timer
						.setBackgroundResource(R.drawable.get_checkcode);
			}
		}
	};

	/**
	 * 回调信息
	 * 
	 * @param checkCodeFlag 本次请求的tag，1 获取验证码，2 重置
	 */
	private Response.Listener<JSONObject> requestSuccessListener(final int checkCodeFlag) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {

				// The branch depends on both the response code and the request tag; a non-zero
				// code for either tag shows the server's "message" field in an error toast.
				if (jsonObj.optInt("code", -1) == 0 && checkCodeFlag == 1) {
					tv_CheckCode_timer
							.setBackgroundResource(R.drawable.get_checkcode_select);
					tv_CheckCode_timer.setEnabled(false);
					// Cancelling any earlier Timer keeps two countdowns from writing to the same
					// button.
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					TimerTask task = new TimerTask() {
						// The task sends 100 on its first run, then one less each run; the 101st
						// run sends 0, which re-enables the button, and then the task cancels
						// itself.
						int i = 100;

						@Override
						public void run() {
							Message msg = new Message();
							msg.what = i--;
							handler.sendMessage(msg);
							// 倒计时结束后停止计时
							if (msg.what <= 0) {
								cancel();
							}
						}
					};
					// Zero delay and a 1000 ms period, so the button shows 100s at once and
					// returns to normal about 100 seconds later.
					timer.schedule(task, 0, 1000);
				} else if (jsonObj.optInt("code", -1) == 0 && checkCodeFlag == 2) {
					
					// The MD5 of the new password is stored under both "userPassword" and
					// "password", the same hash that was sent in the reset request.
					String md5password = Md5Util.getMD5Str(password);
					spUtils.setValue("userPassword", md5password);
					spUtils.setValue("password", md5password);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);
					Util.toastDialog(SearchPassWordActivity.this,
							"重置密码成功", R.drawable.success, Toast.LENGTH_SHORT);
				} else {
					Util.toastDialog(SearchPassWordActivity.this,
							jsonObj.optString("message"), R.drawable.error,
							Toast.LENGTH_SHORT);
				}
				// 取消dialog显示
				if (pdDialog != null) {
					pdDialog.dismiss();
				}
				
			}
		};
	}

	/**
	 * 回调错误信息
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only the dialog is dismissed; no message is shown and the button is unchanged,
				// so the user can click again.
				Logger.d("ysyc map", "error");

				// 取消dialog显示
				if (pdDialog != null) {
					pdDialog.dismiss();
				}
			}

		};
	}

	/**
	 * Passed to new Thread as a Runnable; run only builds a request and hands it to
	 * RequestManager.addRequest, and the result comes back through the listeners.
	 */
	class NetThread extends Thread {
		private int tag = 0;

		public NetThread(int tag) {
			this.tag = tag;
		}

		@Override
		public void run() {
			super.run();
			if (tag == 1) {
				// 获取验证码
				checkCodeFlag = 1;
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", phone);
				map.put("type", "2");
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(
						URLs.getURL(app.getDomain(), "/v2/console/get_verify_code"),
						requestSuccessListener(tag), requestErrorListener(), map);
				RequestManager.addRequest(request);
			} else if (tag == 2) {
				// 重置
				checkCodeFlag = 2;
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", phone);
				map.put("virify_code", checkcode);
				// The password goes out as its MD5 string, and the code is sent under the key
				// "virify_code" as spelled.
				map.put("password", Md5Util.getMD5Str(password));
				
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(
						URLs.getURL(app.getDomain(), "/v2/console/forget_password"),
						requestSuccessListener(tag), requestErrorListener(), map);
				RequestManager.addRequest(request);
			}
			
		}
	}
	// 返回
		public void back(View view){
			finish();
		}

	@Override
	protected void onDestroy() {
		// 停止倒计时
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
