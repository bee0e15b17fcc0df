/*
 * Shows a reply box for the record passed in as the serializable extra bean and posts the typed
 * text to the server. The extra type chooses the endpoint and fields: 2 posts an answer reply, and
 * 3 posts a complaint-report reply. onClick checks the text and starts NetThread, which builds the
 * form map from the token and user id read in onCreate and queues an EtaxJsonRequest. The success
 * and error listeners then report the result and make the send button clickable again. A layout
 * listener closes the screen once the soft keyboard has opened and then closed.
 */
package com.sellaza.taxapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.ComplainBean;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.ToastUtil;
import com.sellaza.taxapp.util.UIHelper;
import com.sellaza.taxapp.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReplyActivity extends Activity implements View.OnClickListener {
	View view;
	private EtaxApplication app;
	private SharedPreferencesUtils spUtils;

	private Button btn_send;
	private EditText et_text;
	private String access_token;
	private String user_id;
	private ComplainBean bean;
	private String type;
	private ProgressDialog showProgressDialog;
	RelativeLayout mCiRelativeLayout;
	/**
	 * Set to 1 the first time the keyboard is seen open and never reset.
	 */
	private int tag;
	private ProgressDialog pdDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (EtaxApplication) getApplication();
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.reply_pop, null);
		setContentView(view);
		et_text = (EditText) view.findViewById(R.id.et_text);
		btn_send = (Button) view.findViewById(R.id.btn_send);
		// Clicks on the root view also reach onClick, but only the send button's id starts a
		// request.
		view.setOnClickListener(this);
		Intent intent = getIntent();
		bean = (ComplainBean)intent.getSerializableExtra("bean");
		type = intent.getStringExtra("type");
		access_token = spUtils.getString("access_token");
		user_id = spUtils.getString("user_id");
		
		mCiRelativeLayout = (RelativeLayout) findViewById(R.id.rl_all);
		
		// 软键盘弹出后再收起时关闭页面
		mCiRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// While the keyboard is shown, the root view is taller than the layout by
					// about the keyboard height. For example, root 1920 minus layout 1100 gives
					// 820, so tag becomes 1. When the keyboard closes, the layout grows to 1900,
					// the difference falls to 20 and the screen finishes. Before the keyboard
					// first opens tag is 0, so a small difference does nothing.
					int heightDiff = mCiRelativeLayout.getRootView().getHeight() - mCiRelativeLayout.getHeight();
					if (heightDiff > 100) { 
						tag= 1;
					} else {
						if(tag == 1){
							finish();
						}

					}
				}
		});
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_send){
			if(TextUtils.isEmpty(et_text.getText().toString().trim())){
				ToastUtil.toastDialog(this, "发送内容不能为空", R.drawable.error);
			}else{
//              进行网络处理
				new NetThread(et_text.getText().toString().trim()).start();     
				// Stops a second tap from sending the same reply while the request is pending.
				btn_send.setClickable(false);
			}
		}
	}
	
	
	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(showProgressDialog);
				// A missing code reads as -1 and counts as failure; only 0 means the reply was
				// accepted.
				int code = jsonObj.optInt("code", -1);
				if (code == 0) {
					Util.toastDialog(ReplyActivity.this,"回复成功", R.drawable.success,Toast.LENGTH_SHORT);
					btn_send.setClickable(true);
					finish();
				}else{
					Util.toastDialog(ReplyActivity.this,"发送失败", R.drawable.error,Toast.LENGTH_SHORT);
					btn_send.setClickable(true);
				}
			}
		};
	}
	public Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(showProgressDialog!=null)
				showProgressDialog.dismiss();
				Util.toastDialog(ReplyActivity.this, "网络问题", R.drawable.error,
						Toast.LENGTH_SHORT);
				btn_send.setClickable(true);
			}
		};
	}
	class NetThread extends Thread{
		private String content ;
		public NetThread(String content) {
			this.content = content;
		}

		@Override
		public void run() {
			// A type other than 2 or 3 builds no request.
			if (type.equals("2")) {
				// For type 2 the bean's complain id is sent as message_id, together with ans_id
				// and classify_id from the same bean; type 3 sends the same id as
				// complaint_report_id.
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("user_id", user_id);
				// 数据
				map.put("message_id", bean.getComplain_id());
				map.put("ans_id", bean.getAns_id());
				map.put("repcontent", content);
				map.put("classify_id", bean.getCate_id());
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(
						(URLs.getURL(app.getDomain(), "/v2/console/ans_reply")),
						requestSuccessListener(), requestErrorListener(), map);
				RequestManager.addRequest(request);
			}else if(type.equals("3")){
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("user_id", user_id);
				// 数据
				map.put("complaint_report_id", bean.getComplain_id());
				map.put("repcontent", content);
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(
						(URLs.getURL(app.getDomain(), "/v2/console/repaly_complaint_report")),
						requestSuccessListener(), requestErrorListener(), map);
				RequestManager.addRequest(request);
			}
			
		}
	} 

}
