/*
 * Drives the settings screen: each row opens a settings sub-screen or starts an update check, and
 * the exit button logs out. Logout shows a modal progress dialog and queues a POST with the stored
 * token and user id from a background thread. A response from the server clears all stored
 * preferences and closes both this screen and the main screen before opening the login screen. A
 * request error only dismisses the dialog and shows a toast, leaving the session data in place.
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
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.Logger;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.StringUtil;
import com.sellaza.taxapp.util.UpdateManager;
import com.sellaza.taxapp.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_exit;
	private ImageView main_head_left;
	private RelativeLayout relative1,relative2,relative3,relative4,relative5;
	private SharedPreferencesUtils spUtils;
	private ProgressDialog pdDialog;
	private EtaxApplication app;
	private TextView main_head_title,tv_nowVersion;
	private SharedPreferencesUtils preferencesUtils;
	/**
	 * Static handle to the live instance, assigned in onCreate.
	 */
	public static SetActivity activity = null;
	/**
	 * Set to true each time the update row starts a check; it is never reset in this class.
	 */
	public boolean checkUpdate = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.set);
		preferencesUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		initView();
	}

	private void initView() {
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		app = (EtaxApplication) getApplication();
		main_head_title = (TextView) findViewById(R.id.main_head_title);
		tv_nowVersion = (TextView) findViewById(R.id.tv_nowVersion);
		main_head_left = (ImageView) findViewById(R.id.main_head_left);
		relative1 = (RelativeLayout) findViewById(R.id.relative1);
		relative2 = (RelativeLayout) findViewById(R.id.relative2);	
		relative3 = (RelativeLayout) findViewById(R.id.relative3);	
		relative4 = (RelativeLayout) findViewById(R.id.relative4);
		relative5 = (RelativeLayout) findViewById(R.id.relative5);
		
		btn_exit = (Button) findViewById(R.id.btn_exit);
		main_head_title.setText("设置");
		main_head_left.setOnClickListener(this);
		main_head_left.setVisibility(View.VISIBLE);
		// Shows the version name held in UpdateManager.curVersionName.
		tv_nowVersion.setText("当前版本"+UpdateManager.curVersionName);

		relative1.setOnClickListener(this);
		relative2.setOnClickListener(this);
		relative3.setOnClickListener(this);
		relative4.setOnClickListener(this);
		relative5.setOnClickListener(this);
		
		btn_exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View clickedView) {
		Intent intent = null;
		if (clickedView.getId()==R.id.main_head_left) {
			finishActivity();
		}else if (clickedView.getId()==R.id.relative1) {
			intent = new Intent(getApplicationContext(), ChangePasswordActivity.class);
		}else if (clickedView.getId()==R.id.relative2) {	
			intent = new Intent(getApplicationContext(), SuggestFeedbackActivity.class);					
		}else if (clickedView.getId()==R.id.relative3) {	
			intent = new Intent(getApplicationContext(), SetJurisdictionActivity.class);
		}else if (clickedView.getId()==R.id.relative4) {
			intent = new Intent(getApplicationContext(), GesturePassWordActivity.class);
		}else if (clickedView.getId()==R.id.relative5) {
			// The update check runs only when a network connection is detected; otherwise a toast
			// asks the user to check the network.
			if (StringUtil.isConnect(getApplicationContext())) {
				checkUpdate = true;
				UpdateManager.getInstance().checkAppUpdate(this,true);
			}else{
				Util.toastDialog(this,"请检查网络", R.drawable.error,Toast.LENGTH_SHORT);
			}
		}else if (clickedView.getId()==R.id.btn_exit) {
			exit();
		}if (intent!=null) {
			startActivity(intent);
			intoActivity();
		}
	}
	
	// 退出
	private void exit() {
		pdDialog = new ProgressDialog(SetActivity.this);
		pdDialog.setMessage("正在退出...");
		// Not cancelable, so the user cannot dismiss the dialog while logout is pending; one of
		// the two listeners dismisses it.
		pdDialog.setCancelable(false);
		pdDialog.setIndeterminate(false);
		pdDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
		pdDialog.show();
		String access_token=spUtils.getString("access_token");
		String user_id=spUtils.getString("user_id");
		// NetThread is passed as a Runnable, so its run body executes on the wrapping Thread.
		new Thread(new NetThread(access_token,user_id)).start();
	}

	class NetThread extends Thread {
		
		private String access_token=null;	
		private String user_id=null;


		public NetThread(String access_token,String user_id) {
			this.access_token = access_token;
			this.user_id=user_id;
		}

		@Override
		public void run() {
			super.run();
			Map<String, String> map = new HashMap<String, String>();
			map.put("access_token", access_token);
			map.put("user_id", user_id);
			EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(),"/v2/console/logout"),requestSuccessListener(), requestErrorListener(), map);
			RequestManager.addRequest(request);
		}
	}
	// 得到数据
	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				// Without braces the if guards only dismiss(); everything below runs for any
				// successful response, whatever its body says.
				if (pdDialog != null)
					pdDialog.dismiss();
					// Clears every stored preference, including access_token and user_id.
					spUtils.clear();
					// Requires MainActivity.activity to be set, because finish() is called on it
					// directly.
					MainActivity.activity.finish();
					SetActivity.this.finish();

					SetActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_in);
					Intent intent = new Intent(SetActivity.this, LogInSimpleActivity.class);
					startActivity(intent);

					Util.toastDialog(SetActivity.this, "退出完成", R.drawable.success,Toast.LENGTH_SHORT);
			}
		};
	}

	// 请求数据错误
	private Response.ErrorListener requestErrorListener() {

		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				if (pdDialog != null)
					pdDialog.dismiss();
				// The error path leaves preferences untouched, so the user stays logged in.
				Util.toastDialog(SetActivity.this, "退出失败", R.drawable.error,Toast.LENGTH_SHORT);
			}
		};
	}

	@Override
	protected void onStop() {
		System.out.println("stop");
		super.onStop();

	}

	@Override
	protected void onPause() {
		System.out.println("onPause");
		super.onPause();

	}
}
