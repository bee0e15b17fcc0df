/*
 * Lets a user who cannot pass the gesture lock prove ownership with a phone number and SMS code,
 * then erases the stored gesture password and opens the main screen. Clicks validate the input and
 * start a NetThread, which posts a request whose success listener is built for the same tag (1
 * login, 2 fetch code). The fields telephone and vcode are written by onClick before the thread
 * starts and are read inside it. A successful code fetch starts a Timer whose ticks pass through
 * handler to run a 100-second resend countdown on the label, and onDestroy cancels that timer.
 */
package com.sellaza.taxapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.sellaza.taxapp.receiver.PushMessageReceiver;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.StringUtil;
import com.sellaza.taxapp.util.ToastUtil;
import com.sellaza.taxapp.util.UIHelper;
import com.sellaza.taxapp.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

//通过手机验证码登录并清除手势密码
public class GesturePassWordBackActivity extends Activity implements View.OnClickListener {
	private EditText edt_userPhone;
	private EditText et_checkcode;
	private ProgressDialog pdDialog;
	private String telephone;
	private String vcode;
	private SharedPreferencesUtils spUtils;
	private EtaxApplication app;
	protected Timer timer;
	private ImageView main_head_left;
	private TextView main_head_title;
	private TextView main_head_right;
	private TextView tv_CheckCode_timer;
	private ImageView img_login;
	private TextView textView1;
	private ImageView imageView1;
	private String deviceToken;
	private String pushId;
	public int loginFlag;
	 protected String headIconPath;
	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpasswordback);

		initView();

	}

	private void initView() {
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		app = (EtaxApplication) getApplication();
		main_head_title = (TextView) findViewById(R.id.main_head_title);
		textView1 = (TextView) findViewById(R.id.textView1);
		main_head_left = (ImageView) findViewById(R.id.main_head_left);
		main_head_right = (TextView)findViewById(R.id.main_head_right);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		
		
		et_checkcode = (EditText) findViewById(R.id.et_checkcode);
		tv_CheckCode_timer = (TextView) findViewById(R.id.tv_get_checkcode);
		edt_userPhone = (EditText) findViewById(R.id.edt_login_pho);
		img_login = (ImageView) findViewById(R.id.img_login);
		img_login.setOnClickListener(this);
		tv_CheckCode_timer.setOnClickListener(this);
		
		main_head_title.setText("手机验证登录");
		main_head_left.setOnClickListener(this);
		main_head_left.setVisibility(View.VISIBLE);
		main_head_right.setVisibility(View.VISIBLE);

		// The stored token is only a fallback: when a push binding exists, its channel id replaces
		// it and its user id fills pushId.
		deviceToken = spUtils.getString("device_token");
		if (PushMessageReceiver.getPushBind() != null) {
			pushId = PushMessageReceiver.getPushBind().getUserId();
			deviceToken = PushMessageReceiver.getPushBind().getChannelId();
		}
		main_head_right.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_head_left:
			finish();
			break;
		// Checks run in the order empty phone, empty code, phone format, and only when all pass is
		// the progress dialog shown and the login request started.
		case R.id.img_login:
			telephone = edt_userPhone.getText().toString();
			vcode = et_checkcode.getText().toString();
			if (!telephone.isEmpty()) {
				if (!vcode.isEmpty()) {
					if (StringUtil.isMobileNO(telephone)) {
						pdDialog = UIHelper.showProgressMessageDialog(this, "正在登录");
						 new NetThread(1).start();
					} else {
						ToastUtil.toastDialog(this, "手机号格式不正确", R.drawable.error);
					}
				} else {
					ToastUtil.toastDialog(this,"验证码不能为空!", R.drawable.error);
				}
			} else {
				ToastUtil.toastDialog(this,"手机号不能为空!", R.drawable.error);
			}
			break;
		// Unlike login, fetching a code also requires a network connection, so the last else is
		// reached only when the number is valid but isConnect fails.
		case R.id.tv_get_checkcode:
			telephone = edt_userPhone.getText().toString();
			if (TextUtils.isEmpty(telephone)) {
				Util.toastDialog(this, "请填写手机号", R.drawable.error, Toast.LENGTH_SHORT);
			} else if (!StringUtil.isMobileNO(telephone)) {
				Util.toastDialog(this, "您填写的手机格式不正确", R.drawable.error, Toast.LENGTH_SHORT);
			} else if (StringUtil.isMobileNO(telephone) && StringUtil.isConnect(getApplicationContext())) {
				pdDialog = new ProgressDialog(this);
				pdDialog.setMessage("请稍后...");
				pdDialog.setCancelable(false);
				pdDialog.setIndeterminate(false);
				pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdDialog.show();
				// NetThread is itself a Thread but is used here only as a Runnable wrapped in a
				// new Thread; either way run() executes off the UI thread.
				new Thread(new NetThread(2)).start();
			} else {
				Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

	// loginFlag：本次请求的tag，1 登录，2 获取验证码
	private Response.Listener<JSONObject> requestSuccessListener(final int loginFlag) {
		// The loginFlag parameter shadows the field, so each listener keeps the tag of the request
		// it was created for even if a later request changes the field. Any code other than 0,
		// including a missing code read as -1, falls into the failure branch.
		return new Response.Listener<JSONObject>() {
			private String verification_code;
			private String login_times;
			private String phone_number;

			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				// On login success, deleting "gpassword" and clearing "home" and "isopen" turns
				// the gesture lock off before the app moves to MainActivity and closes this
				// screen.
				if (jsonObj.optInt("code", -1) == 0 && loginFlag == 1) {
					spUtils.remove("gpassword");
					spUtils.setValue("home", false);
					spUtils.setValue("isopen", false);
					ToastUtil.toastDialog(GesturePassWordBackActivity.this, "手势密码已成功删除",R.drawable.success);
					
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), MainActivity.class);
					startActivity(intent);
					finish();

				} else if (jsonObj.optInt("code", -1) == 0 && loginFlag == 2) {
					// On code-fetch success, the returned code and number are saved and the button
					// is greyed and disabled. Any earlier countdown is cancelled before a new one
					// starts, so two timers never tick into the same label.
					verification_code = jsonObj.optString("verification_code"); // 获取验证码
					phone_number = jsonObj.optString("mobile");// 获取手机号码
					spUtils.setValue(
							"verification_code", verification_code);// 保存验证码
					spUtils.setValue("register_phone", phone_number);// 保存手机号码
					tv_CheckCode_timer.setBackgroundResource(R.drawable.get_checkcode_select);
					tv_CheckCode_timer.setEnabled(false);
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					TimerTask task = new TimerTask() {
						// Counts down from 100: the first tick, sent at once, carries 100, and the
						// hundred-and-first tick, about 100 s later, carries 0, which the handler
						// treats as the end.
						int i = 100;

						@Override
						public void run() {
							Message msg = new Message();
							msg.what = i--;
							handler.sendMessage(msg);
						}
					};
					timer.schedule(task, 0, 1000);
				} else {
					// Failure re-enables the code button. When code is 9 on a login, both toasts
					// appear: "登录失败" first and then the wrong phone-or-code message.
					tv_CheckCode_timer.setEnabled(true);
					if(pdDialog != null){
						pdDialog.dismiss();
					}
					if(jsonObj.optInt("code", -1) == 9){
						Util.toastDialog(GesturePassWordBackActivity.this, "登录失败", R.drawable.error, Toast.LENGTH_SHORT);
					}		
					if (loginFlag == 1) {
						Util.toastDialog(GesturePassWordBackActivity.this, "手机号或者验证码错误", R.drawable.error, Toast.LENGTH_SHORT);
					}
				}
			}
		};
	}

	// 点击空白处隐藏软键盘
	public boolean onTouchEvent(MotionEvent event) {
	   // Tapping outside an input hides the keyboard of the focused view; with nothing focused,
	   // the touch is simply reported as handled.
	   InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
	          View v=getCurrentFocus();
	         if(v==null)
	                 return true;
	      return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	 }
	
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any network error dismisses the dialog and re-enables both buttons so the user
				// can retry.
				if(pdDialog != null){
					pdDialog.dismiss();
				}
				tv_CheckCode_timer.setEnabled(true);
				img_login.setEnabled(true);
				Util.toastDialog(GesturePassWordBackActivity.this, "网络问题", R.drawable.error, Toast.LENGTH_SHORT);
			}
		};
	}
	

	// tag 1：验证码登录；tag 2：获取验证码
	class NetThread extends Thread {
		Message msg = new Message();
		private int tag = 0;

		public NetThread(int tag) {
			this.tag = tag;
		}

		public void run() {
			super.run();

			// Tag 1 sends the phone, the entered code and the device token to the login endpoint,
			// with an empty password and push_id and with client_type "2".
			if (tag == 1) {
				loginFlag = 1;
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", telephone);
				map.put("password", "");
				map.put("device_token", deviceToken);
				map.put("client_type", "2");
				map.put("push_id", "");
				map.put("virify_code", vcode);
				EtaxJsonRequest request = EtaxJsonRequest
						.postRequest(
								URLs.getURL(app.getDomain(),
										"/v2/console/sysuser_login"),
								requestSuccessListener(tag), requestErrorListener(),
								map);
				RequestManager.addRequest(request);

			} else if (tag == 2) {
				// Tag 2 asks the server to send a code to the phone, with type "4".
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", telephone);
				map.put("type", "4");
				loginFlag = 2;
				EtaxJsonRequest request = EtaxJsonRequest
						.postRequest(
								URLs.getURL(app.getDomain(),"/v2/console/get_verify_code"),
								requestSuccessListener(tag), requestErrorListener(),
								map);
				RequestManager.addRequest(request);

			}
		}
	}

	/**
	 * Created on the UI thread, this Handler runs the Timer ticks there so the label can be
	 * changed. Values 1 to 100 show the remaining seconds; the final 0 restores the button text
	 * and background and stops the timer.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what > 0 && msg.what <= 100) {
				tv_CheckCode_timer.setText(msg.what + "s"
						+ "重新获取 ");
			} else {
				tv_CheckCode_timer.setEnabled(true);
				tv_CheckCode_timer.setText("获取验证码");
				tv_CheckCode_timer
						.setBackgroundResource(R.drawable.get_checkcode);
				timer.cancel();
			}
		};
	};

	@Override
	protected void onDestroy() {
		// 停止倒计时
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
