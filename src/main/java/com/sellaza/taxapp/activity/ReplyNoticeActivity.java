/*
 * Shows a reply box for the notice passed in as the serializable extra bean and posts the typed
 * text as a notice reply. onCreate reads the access token and user id from shared preferences.
 * onClick checks that the trimmed text is not empty, then starts NetThread, which queues a POST
 * with notice_id and reply_content. The success listener closes the screen when the server code is
 * 0. A layout listener also closes the screen after the soft keyboard has opened and then closed.
 */
package com.sellaza.taxapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.sellaza.taxapp.bean.NoticeBean;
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

public class ReplyNoticeActivity extends Activity implements View.OnClickListener {
	View view;
	private EtaxApplication app;
	private SharedPreferencesUtils spUtils;

	private Button btn_send;
	private EditText et_text;
	private String access_token;
	private String user_id;
	private NoticeBean bean;
	RelativeLayout mCiRelativeLayout;
	/**
	 * Becomes 1 once the keyboard has been seen open and stays 1.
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
		// Clicks on the root view also reach onClick, which ignores every id except the send
		// button's.
		view.setOnClickListener(this);
        bean = (NoticeBean)getIntent().getSerializableExtra("bean");
		access_token = spUtils.getString("access_token");
		user_id = spUtils.getString("user_id");
		
		mCiRelativeLayout = (RelativeLayout) findViewById(R.id.rl_all);
		
		// 软键盘弹出后再收起时关闭页面
		mCiRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// A difference above 100 pixels is taken to mean the keyboard is open. For
					// example, root 1920 minus layout 1100 is 820, which sets tag. Once the
					// keyboard closes and the difference drops to, say, 20 with tag already 1, the
					// screen finishes.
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
				// The button stays disabled until the answer comes, so a reply is sent once; a
				// failure enables it again for another try.
				btn_send.setEnabled(false);
				// The trimmed text is read here on the UI thread, before the worker thread runs.
				new NetThread(et_text.getText().toString().trim()).start();
			}
		}
	}
	
	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				// code falls back to -1 when it is absent, so a response without it counts as
				// failure.
				int code = jsonObj.optInt("code", -1);
				if (code == 0) {
					Util.toastDialog(ReplyNoticeActivity.this,"回复成功", R.drawable.success,Toast.LENGTH_SHORT);
					finish();
				}else{
					Util.toastDialog(ReplyNoticeActivity.this,"发送失败", R.drawable.error,Toast.LENGTH_SHORT);
					btn_send.setEnabled(true);
				}
			}
		};
	}
	public Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if(pdDialog!=null)
				pdDialog.dismiss();
				btn_send.setEnabled(true);
				Util.toastDialog(ReplyNoticeActivity.this, "网络问题", R.drawable.error,
						Toast.LENGTH_SHORT);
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
				// The thread only builds and queues the request; the listeners run when the
				// response arrives.
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("user_id", user_id);
				// 数据
				map.put("notice_id", bean.getNotice_id());
				map.put("reply_content", content);
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(
						(URLs.getURL(app.getDomain(), "/v2/console/notice_reply_notice")),
						requestSuccessListener(), requestErrorListener(), map);
				RequestManager.addRequest(request);
			
		}
	} 

}
