/*
 * Drives phone-number registration. A tap on the code button posts a verify-code request, and on
 * success starts a 100-second countdown that the handler shows on that button. A tap on register
 * sends the code with the hashed password, then logs in with the same credentials. Each network
 * call is built in a NetThread chosen by a tag, and replies arrive on Volley listeners.
 * requsetcode records whether register (2) or login (3) was sent last, so one shared listener can
 * tell their replies apart. A successful login stores the account fields, fetches the avatar when
 * one is given and opens the next screen.
 */
package com.sellaza.taxapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.sellaza.taxapp.util.Contant;
import com.sellaza.taxapp.util.FileUtil;
import com.sellaza.taxapp.util.HttpImage;
import com.sellaza.taxapp.util.Logger;
import com.sellaza.taxapp.util.Md5Util;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.StringUtil;
import com.sellaza.taxapp.util.ToastUtil;
import com.sellaza.taxapp.util.UIHelper;
import com.sellaza.taxapp.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 注册界面
 */
public class VerificationCodeActivity extends BaseActivity implements
		View.OnClickListener {
	/* 验证码 */
	protected String verification_code;
	/* 电话号码 */
	protected String phone_number;

	protected String user_id;

	protected String access_token;

	protected String login_times;

	protected String taxstation_id;

	protected String icon;

	protected String taxstation_name;

	protected String headIconPath;

	/**
	 * Set in NetThread.run just before each request is queued and read in
	 * requestSuccessReListener: 2 expects a register reply, 3 a login reply.
	 */
	private int requsetcode = 0;

	private TextView tv_CheckCode_timer;
	private TextView iv_register_btn;
	private ImageView main_head_left;
	private TextView main_head_title;
	private SharedPreferencesUtils preferencesUtils;
	private ProgressDialog pdDialog;
	/** 取得手机号码 */
	private String userPhone;

	protected String userToken;

	protected String userExpires;

	private String userName;

	private EditText et_checkcode, et_password;

	private SharedPreferencesUtils spUtils;

	/**
	 * Drives the countdown. It is replaced on each successful code request and cancelled in the
	 * handler when the count reaches 0, and again in onDestroy.
	 */
	private Timer timer;

	private EtaxApplication app;

	/**
	 * Filled with deviceToken from the PushMessageReceiver binding in onCreate; both stay null
	 * when no binding exists.
	 */
	private String pushId;
	
	private String deviceToken;
	
	/**
	 * Re-read from the inputs on every click, so NetThread 2 and 3 send the values present at the
	 * latest click.
	 */
	private String password;
	
	private String checkcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_code);
		if(PushMessageReceiver.getPushBind()!=null){			
			pushId = PushMessageReceiver.getPushBind().getUserId();
			deviceToken = PushMessageReceiver.getPushBind().getChannelId();
		}
		initView();
	}

	/**
	 * Bound to the Looper of the thread that constructs the activity, so timer ticks and the
	 * avatar bitmap from background threads are handled there. Countdown messages carry the
	 * remaining seconds in what; the avatar message is marked by arg1 1000.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The timer task sends 100, 99, … so values 1 to 100 update the label; for example
			// tick 42 shows "42s重新获取 ".
			if (msg.what > 0 && msg.what <= 100) {
				tv_CheckCode_timer.setText(msg.what + "s" + "重新获取 ");
			} else if (msg.arg1 != 1000) {
				tv_CheckCode_timer.setEnabled(true);
				tv_CheckCode_timer.setText("获取验证码");
				tv_CheckCode_timer
						.setBackgroundResource(R.drawable.get_checkcode);
				timer.cancel();
			}

			/** 将下载的头像Bitmap保存为本地文件 */
			if (msg.arg1 == 1000) {

				String headIconDir = Contant.AVATAR_PATH_IN_SDCARD;

				FileUtil.createSaveDir(headIconDir);

				headIconPath = headIconDir + "/taxapp.jpg";

				if (msg.arg1 == 1000) {
					if (pdDialog != null) {
						pdDialog.dismiss();
					}
					try {
						Bitmap bitmap = (Bitmap) msg.obj;

						FileOutputStream fileout = new FileOutputStream(
								new File(headIconPath));

						// Written as JPEG at quality 100 to a fixed file name, so each download
						// replaces the earlier image.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								fileout);

						fileout.flush();
						fileout.close();

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// The path is stored under "icons" after the write attempt.
				spUtils.setValue("icons", headIconPath);
			}
		}
	};

	/**
	 * Reads userPhone and userName from the launching Intent. These are the values later sent in
	 * the register and login requests.
	 */
	private void initView() {

		app = (EtaxApplication) getApplication();

		/** 手机号码 */
		userPhone = getIntent().getStringExtra("userPhone");
		spUtils = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		userName = getIntent().getStringExtra("userName");

		main_head_title = (TextView) findViewById(R.id.main_head_title);
		main_head_title.setText("注册");

		tv_CheckCode_timer = (TextView) findViewById(R.id.tv_get_checkcode);
		tv_CheckCode_timer.setOnClickListener(this);

		main_head_left = (ImageView) findViewById(R.id.main_head_left);
		main_head_left.setVisibility(View.VISIBLE);
		
		iv_register_btn = (TextView) findViewById(R.id.iv_register_btn);
		iv_register_btn.setOnClickListener(this);

		et_checkcode = (EditText) findViewById(R.id.et_checkcode);
		et_password = (EditText) findViewById(R.id.et_password);

	}

	@Override
	public void onClick(View v) {
		// Both values are captured before the switch, so a click on the code button refreshes them
		// too.
		password = et_password.getText().toString();
		checkcode = et_checkcode.getText().toString();

		switch (v.getId()) {
		case R.id.tv_get_checkcode:
			// Checks run in order: empty, then phone format, then connectivity. Only when all pass
			// is the dialog shown and request 1 started.
			if (TextUtils.isEmpty(userPhone)) {
				Util.toastDialog(this, "请填写手机号", R.drawable.error,Toast.LENGTH_SHORT);
			} else {
				if (!StringUtil.isMobileNO(userPhone)) {
					Util.toastDialog(this, "您填写的手机格式不正确", R.drawable.error, Toast.LENGTH_SHORT);
				} else if (StringUtil.isMobileNO(userPhone)
						&& StringUtil.isConnect(getApplicationContext())) {

					pdDialog = new ProgressDialog(this);
					pdDialog.setMessage("请稍后...");
					pdDialog.setCancelable(false);
					pdDialog.setIndeterminate(false);
					pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pdDialog.show();

					// NetThread is itself a Thread, so wrapping it in another Thread still runs
					// its run() off the main thread.
					new Thread(new NetThread(1)).start();

				} else {
					Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
				}
			}
			break;
		case R.id.iv_register_btn:
			// Disabled to block repeat submissions. Every failing path (empty input, error reply,
			// network error) re-enables it.
			iv_register_btn.setEnabled(false);
			if (!checkcode.isEmpty()) {
				if (!password.isEmpty()) {

					new NetThread(2).start();
				} else {
					iv_register_btn.setEnabled(true);
					ToastUtil.toastDialog(this, "密码不能为空！", R.drawable.error);
				}
			} else {
				iv_register_btn.setEnabled(true);
				ToastUtil.toastDialog(this, "验证码不能为空！", R.drawable.error);
			}
			break;
		default:
			break;
		}
	}

	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObj) {

				if (pdDialog != null) {
					pdDialog.dismiss();
				}
				// A missing code defaults to -1, so only an explicit 0 counts as success.
				if (jsonObj.optInt("code", -1) == 0) {

					verification_code = jsonObj.optString("verification_code");
					phone_number = jsonObj.optString("mobile");

					spUtils.setValue("verification_code", verification_code);
					spUtils.setValue("register_phone", phone_number);

					
					tv_CheckCode_timer
							.setBackgroundResource(R.drawable.get_checkcode_select);
					tv_CheckCode_timer.setEnabled(false);

					// Cancels any earlier countdown so two timers never tick into the same
					// handler.
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					TimerTask timerTask = new TimerTask() {
						// The first tick fires at once with 100. The count decrements per tick
						// until the handler cancels the timer on 0.
						int i = 100;
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = i--;
							handler.sendMessage(msg);
						}
					};
					// Delay 0 and period 1000 ms give one tick per second.
					timer.schedule(timerTask, 0, 1000);
				} else {
					tv_CheckCode_timer.setEnabled(true);
					Util.toastDialog(VerificationCodeActivity.this,jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
				}
			}

		};
	}

	public Response.Listener<JSONObject> requestSuccessReListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObj) {
				
				if(pdDialog!=null){
					pdDialog.dismiss();
				}
				// Both register and login replies come here. After a register success, login is
				// chained through NetThread(3).
				if (jsonObj.optInt("code", -1) == 0 && requsetcode == 2) {
					user_id = jsonObj.optString("user_id");
					access_token = jsonObj.optString("access_token");

					spUtils.setValue("user_id", user_id);
					spUtils.setValue("access_token", access_token);
					new NetThread(3).start();
				} else if(jsonObj.optInt("code", -1) == 0 && requsetcode == 3) {
					user_id = jsonObj.optString("user_id");
					userToken = jsonObj.optString("access_token");
					userExpires = jsonObj.optString("expires_in");
					userName = jsonObj.optString("user_name");
					login_times = jsonObj.optString("login_times");
					// A blank user_name, or the literal text "null", falls back to a default
					// display name.
					if (!TextUtils.isEmpty(jsonObj.optString("user_name"))
							&& !jsonObj.optString("user_name").equals("null")) {
						userName = jsonObj.optString("user_name");
					} else {
						userName = "e税官用户";
					}

					taxstation_id = jsonObj.optString("taxstation_id");
					taxstation_name = jsonObj.optString("taxstation_name");

					icon = jsonObj.optString("pic");

					// The avatar is fetched only when pic is non-empty. NetThread(5) builds its
					// URL from the domain followed by this value.
					if (!TextUtils.isEmpty(icon)) {
						new Thread(new NetThread(5)).start();
					}
					spUtils.setValue("userName", userName);
					// Stores the same Md5Util hash that was sent to the server, not the typed
					// password.
					spUtils.setValue("password", Md5Util.getMD5Str(password));
					spUtils.setValue("access_token", userToken);
					spUtils.setValue("mobile", userPhone);
					spUtils.setValue("user_name", userName);
					spUtils.setValue("user_id", user_id);
					spUtils.setValue("device_token", deviceToken);
					spUtils.setValue("taxstation_id", taxstation_id);
					spUtils.setValue("taxstation_name", taxstation_name);
					Intent intent = new Intent();

					// optString returns an empty string when the key is absent, so this never sees
					// null; any value but "0" sets the isqx and Login flags and opens
					// MainActivity.
					if (login_times.equals("0")) {
						intent.setClass(getApplicationContext(), JurisdictionActivity.class);
						
					} else {
						spUtils.setValue("isqx", true);
						spUtils.setValue("Login", true);
						intent.setClass(getApplicationContext(), MainActivity.class);
					}
					startActivity(intent);

					finishActivity();
				}else{
					// Reached on any non-zero code, or on code 0 when requsetcode is neither 2 nor
					// 3. It re-enables both buttons and shows the server message.
					iv_register_btn.setEnabled(true);
					tv_CheckCode_timer.setEnabled(true);
					Util.toastDialog(VerificationCodeActivity.this,jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
				}
			}
		};
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity hides the soft keyboard for the focused view. It
		// returns the hide result, or true when nothing has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		if (v != null) {
			return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		return true;
	}

	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
				// Shared by all three requests, so whichever call failed, both buttons are
				// re-enabled and the dialog dismissed.
				Logger.d("ysyc map", "error");
				tv_CheckCode_timer.setEnabled(true);
				if (pdDialog != null) {
					pdDialog.dismiss();
				}
				tv_CheckCode_timer.setEnabled(true);
				iv_register_btn.setEnabled(true);
				UIHelper.noNetworkTip(getApplicationContext(), error);
			}
		};
	}

	/**
	 * Runs one request per tag: 1 verify code, 2 register, 3 login, 5 avatar download. Tags 1 to 3
	 * only build and queue a Volley request, so their replies arrive on the listeners. Tag 5
	 * fetches and decodes on this thread, then posts the bitmap to the handler.
	 */
	class NetThread extends Thread {
		/**
		 * A fresh Message for each thread instance, used only by tag 5.
		 */
		Message msg = new Message();
		int tag = 0;

		public NetThread(int tag) {
			this.tag = tag;
		}

		@Override
		public void run() {
			super.run();
			
			if (tag == 1) {
				// Written before the request is queued, so the listener sees the value matching
				// its reply.
				requsetcode = 1;
				Map<String,String> map = new HashMap<String, String>();
				map.put("mobile", userPhone);
				map.put("type", "1");
				
				// 获取验证码接口
				EtaxJsonRequest request = EtaxJsonRequest
						.postRequest(URLs
										.getURL(app
												.getDomain(),"/v2/console/get_verify_code"),
								requestSuccessListener(),
								requestErrorListener(),map);
				RequestManager.addRequest(request);
			} else if (tag == 2) {
				requsetcode = 2;
				
				Map<String,String> map = new HashMap<String, String>();
				map.put("mobile", userPhone);
				map.put("user_name",  userName);
				map.put("virify_code", checkcode);
				map.put("sex", "1");
				// The password is sent as its Md5Util hash; login (tag 3) sends the same hash.
				map.put("password", Md5Util.getMD5Str(password));
				
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(
						URLs.getURL(app.getDomain(),"/v2/console/register"),
						requestSuccessReListener(), requestErrorListener(),map);
				RequestManager.addRequest(request);
			} else if (tag == 3) {
				requsetcode = 3;
				
				Map<String,String> map = new HashMap<String, String>();
				map.put("mobile", userPhone);
				map.put("password", Md5Util.getMD5Str(password));
				map.put("device_token", deviceToken);
				map.put("client_type", "2");
				map.put("push_id", "");
				
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(
						URLs.getURL(app.getDomain(),"/v2/console/sysuser_login"),
						requestSuccessReListener(), requestErrorListener(),map);
				RequestManager.addRequest(request);
			}else if (tag == 5) {
				// 取头像
				Bitmap bit = BitmapFactory
						.decodeStream(HttpImage
								.HandlerData(URLs
										.getURL(
												app.getDomain() + icon,
												"")));
				// arg1 1000 marks this message as the avatar for the handler. Its what stays 0, so
				// the countdown branch is skipped.
				msg.arg1 = 1000;
				msg.obj = bit;
				handler.sendMessage(msg);
				Log.i("Tag", "---" + bit);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// 停止倒计时
		if (timer != null) {
			// Stops the countdown so no ticks reach the handler after the activity is gone.
			timer.cancel();
		}
		super.onDestroy();
	}
}
