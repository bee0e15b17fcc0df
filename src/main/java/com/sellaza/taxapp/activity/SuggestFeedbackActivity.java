/*
 * Collects a free-text suggestion and posts it to a feedback endpoint. initView reads the stored
 * access_token and user_id and wires the header, where the left image closes the screen and the
 * right text submits. onClick requires non-empty text and a connection, then shows a
 * non-cancelable spinner and starts NetCommitThread, which builds the form map and queues a POST
 * through RequestManager. Both Volley listeners dismiss that spinner. A response whose code field
 * is 0 closes the activity with a success message; any other code shows a failure message and
 * keeps the input for resending.
 */
package com.sellaza.taxapp.activity;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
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
import com.sellaza.taxapp.net.CloundPlatformRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.util.Logger;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.StringUtil;
import com.sellaza.taxapp.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 意见反馈
public class SuggestFeedbackActivity extends BaseActivity implements View.OnClickListener{
	private EtaxApplication app;
	private SharedPreferencesUtils spUtils;
	
	/**
	 * Read once in initView from shared preferences and sent unchanged with every submission, so a
	 * token stored later is not used until the activity is created again.
	 */
	private String access_token;
	private ImageView main_head_left;
	private TextView main_head_title;
	private TextView main_head_right;
	private EditText et_Suggest;
	/**
	 * Created anew on every submit, so the listeners always dismiss the most recent spinner; the
	 * null checks cover a callback before any submit.
	 */
	private ProgressDialog pdDialog;
	private String user_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest_feedback);
		initView();
	}

	private void initView() {
		app = (EtaxApplication)getApplication();
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		access_token = spUtils.getString("access_token");
		user_id = spUtils.getString("user_id");
		
		main_head_title = (TextView) findViewById(R.id.main_head_title);
		main_head_left = (ImageView) findViewById(R.id.main_head_left);
		main_head_right = (TextView) findViewById(R.id.main_head_right);
		et_Suggest = (EditText) findViewById(R.id.editText1);
		
		main_head_title.setText("意见反馈");
		main_head_left.setOnClickListener(this);
		main_head_left.setVisibility(View.VISIBLE);
		main_head_right.setVisibility(View.VISIBLE);
		main_head_right.setText("提交");
		main_head_right.setOnClickListener(this);
	}

	//获取当前版本
		private String curVersionName;

		/**
		 * Looks up versionName for this package; if the lookup fails the trace is printed and the
		 * last cached value is returned, null on a first call, which string concatenation renders
		 * as the text null.
		 */
		public String getCurrentVersion () {
		    try {
		        PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
		        curVersionName = info.versionName;
		    } catch (PackageManager.NameNotFoundException e) {
		        e.printStackTrace(System.err);
		    }
		    return curVersionName;
		}
	
	private Response.Listener<JSONObject> requestSuccessListener() {  
		return new Response.Listener<JSONObject>() {	 
				@Override
				public void onResponse(JSONObject jsonObj){
					if(pdDialog != null) pdDialog.dismiss();
					// optInt yields -1 when code is missing or not a number, so only an explicit 0
					// is success; for example {"code":1} and {} both take the failure branch.
					if (jsonObj.optInt("code", -1) != 0) {
						toast("反馈意见发送失败，请重新发送");
						Util.toastDialog(SuggestFeedbackActivity.this, "反馈意见发送失败，请重新发送", R.drawable.error, Toast.LENGTH_SHORT);
					} else {
						Util.toastDialog(SuggestFeedbackActivity.this, "反馈意见已发送成功，会尽快处理", R.drawable.success, Toast.LENGTH_SHORT);
						// The transition override follows finish so that it applies to this
						// closing animation.
						finish();
						overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);
					}
				}
			};  
	}
	
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Logger.d("ysyc map","error");
					// Errors only log and close the spinner; no message is shown and the typed
					// text stays for another try.
					if(pdDialog != null) pdDialog.dismiss();
				}
			};
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_head_left) {
			finishActivity();
		} else if (v.getId() == R.id.main_head_right) {
			// Only a zero-length string is rejected; text made only of spaces passes and is
			// submitted.
			if (TextUtils.isEmpty(et_Suggest.getText().toString())) {
				Util.toastDialog(this, "请填写内容之后再提交", R.drawable.error, Toast.LENGTH_SHORT);
			}else if (StringUtil.isConnect(getApplicationContext())) {
				pdDialog = new ProgressDialog(this);
				pdDialog.setMessage("正在提交...");
				pdDialog.setCancelable(false);//点击窗口外，窗口不消失
				pdDialog.setIndeterminate(false);
				pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdDialog.show();
				new Thread(new NetCommitThread()).start();
			} else {
				Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
			}
		}
	}
	/**
	 * Builds the POST body from the stored credentials, the current input, a fixed province and an
	 * app label, then hands the request to RequestManager for queueing; the listeners it attaches
	 * are the ones that end the spinner.
	 */
	class NetCommitThread extends Thread{
		Message msg = new Message();
		@Override
		public void run() {
			super.run();
			Map<String, String> map = new HashMap<String, String>();
			map.put("access_token",access_token);
			map.put("user_id",user_id);
			map.put("content", et_Suggest.getText().toString());
			map.put("province", "江西省");
			// The parts are joined with no separator; an app name X and version 1.2 give
			// "[Android]taxappX1.2".
			map.put("app_name", "[Android]taxapp"+getResources().getString(R.string.app_name)+getCurrentVersion());
			CloundPlatformRequest request = CloundPlatformRequest.postRequest("http://www.feedback-host.example/etax_admin/?app=api&mod=Tax&act=feed_back", requestSuccessListener(), requestErrorListener(), map);
			RequestManager.addRequest(request);
		}
	}
}
