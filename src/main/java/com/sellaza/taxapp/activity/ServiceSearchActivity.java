/*
 * Runs a keyword search against the server and shows the results in a pull-to-refresh list,
 * opening a summary or detail screen for the tapped result. onCreate takes the starting keyword
 * from the launching intent, and initView loads the stored credentials and wires the views before
 * the first search runs. filterData shows a progress dialog and starts a NetThread that queues a
 * POST request with the keyword and paging fields. The success or error listener then posts a
 * Message to mHandler, which stops the refresh animation and, for what == 1, rebuilds the adapter
 * from listBean. The text watcher switches the action label between 取消 and 完成, and onClick uses
 * that label to choose between closing the screen and searching again.
 */
package com.sellaza.taxapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.IListItemButtonClick;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.adapter.ServiceSearchAdapter;
import com.sellaza.taxapp.bean.ApprovalBean;
import com.sellaza.taxapp.bean.Bean;
import com.sellaza.taxapp.bean.ComplainBean;
import com.sellaza.taxapp.bean.ConsultBean;
import com.sellaza.taxapp.bean.NoticeBean;
import com.sellaza.taxapp.bean.ObjBean;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.SearchEditText;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.UIHelper;
import com.sellaza.taxapp.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceSearchActivity extends Activity implements View.OnClickListener , IListItemButtonClick,AdapterView.OnItemClickListener{
	private ProgressDialog pdDialog = null;
	private View view;
	/**
	 * Keyword already applied to the results; it goes to the adapter and to summary screens, while
	 * key_word is what the next request sends.
	 */
	private String key;
	/**
	 * Page requested by the next search; header refresh resets it to 1 and footer refresh advances
	 * it.
	 */
	protected int pagenumber=1;
	private int pagesize=10;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private SearchEditText mEditText;
	private ServiceSearchAdapter mAdapter;
	private Context context;
	private TextView tv_cancel;
	private String access_token,taxstation_id,user_id;
	private SharedPreferencesUtils spUtils;
	private EtaxApplication app;
	/**
	 * Rows shown by the adapter; the success listener fills it and both click handlers read it by
	 * position.
	 */
	private List<ObjBean> listBean = new ArrayList<ObjBean>();
	public String key_word;
	private ArrayList<Bean> list = new ArrayList<Bean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = this.getLayoutInflater().inflate(R.layout.servicesearch, null);
		setContentView(view);
		key = getIntent().getStringExtra("key");
		initView();
		// Must run after initView, because filterData needs context and the credentials that
		// initView loads.
		filterData(key);
	}
	private void initView() {
		context = this;
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(context);
		app = (EtaxApplication) getApplication();
		access_token = spUtils.getString("access_token");
		taxstation_id = spUtils.getString("taxstation_id");
		user_id = spUtils.getString("user_id");
		
		mEditText = (SearchEditText) view.findViewById(R.id.filter_edit);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		tv_cancel.setText("取消");
		mEditText.setText(key);
		// Requires the intent to carry a non-null "key" extra; this puts the cursor after the
		// prefilled keyword.
		mEditText.setSelection(key.length());
		// Added after setText so the prefilled keyword does not switch the label to 完成; it stays
		// 取消 from the line above.
		mEditText.addTextChangedListener(mTextWatcher);
		// A tap on the root view also reaches onClick, so it closes or searches just like the
		// label does.
		view.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		registerForContextMenu(actualListView);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both branches search with key, the last applied keyword, not any unsubmitted
				// text in the edit box.
				if (refreshView.isHeaderShown()) {
					pagenumber=1;
					filterData(key);
				} else if (refreshView.isFooterShown()) {
					pagenumber++;
					filterData(key);
				}
			}
		});
	}

	/**
	 * Shows the progress dialog before the request is queued, so both response listeners have a
	 * dialog to dismiss.
	 */
	private void filterData(String filterStr) {
		pdDialog = UIHelper.showProgressDialog(context);
		key_word = filterStr;
		new NetThread(0).start();
	}

	class NetThread extends Thread{
		private int tag=0;
		
		public NetThread(int tag) {
			this.tag = tag;
		}
		@Override
		public void run() {
			// Only tag 0 builds a request; filterData always passes 0.
			if (tag == 0) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("taxstation_id", taxstation_id);
				map.put("pagesize", String.valueOf(pagesize));//每页显示数量
				map.put("pagenumber", String.valueOf(pagenumber));//页码
				map.put("user_id", user_id);  //用户id
				map.put("key_word", key_word);
				// The thread only builds and queues the request; the result arrives through the
				// two listeners created here.
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(),"/v2/console/search_indexs_all"),requestSuccessListener(),requestErrorListener(),map);
				RequestManager.addRequest(request);
			}
		}
	}
	public Response.ErrorListener requestErrorListener()
	{
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (pdDialog != null) {
					pdDialog.dismiss();
					pdDialog = null;
				}
				// Message 0 stops the refresh animation but leaves the current list and adapter as
				// they are.
				mHandler.sendEmptyMessage(0);
				Util.toastDialog(ServiceSearchActivity.this, "网络问题", R.drawable.error,Toast.LENGTH_SHORT);
			}
		};
	}
	// 得到数据
	public Response.Listener<JSONObject> requestSuccessListener()
	{
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				pdDialog = null;
				// what keeps its default of 0 unless a branch sets it to 1, and only 1 makes the
				// handler redraw the list.
				Message msg = new Message();
				// Code 0 replaces the whole list with this page's items. Code 10000 means no match
				// and empties the list. Any other code shows a failure toast.
				if (jsonObj.optInt("code", -1)==0) {
					listBean.clear();
					JSONArray optJSONArray = jsonObj.optJSONArray("items");
					List<ObjBean> ls = new ArrayList<ObjBean>();
					for (int i = 0; i < optJSONArray.length(); i++) {
						JSONObject optJSONObject = optJSONArray.optJSONObject(i);
						ObjBean bean = new ObjBean();
						bean.setType(optJSONObject.optString("obj_type"));
						bean.setContent(optJSONObject.optString("content"));
						bean.setSub_time(optJSONObject.optString("ctime"));
						bean.setId(optJSONObject.optString("obj_id"));
						bean.setTypeName(optJSONObject.optString("type_name"));
						bean.setShareName(optJSONObject.optString("obj_creater"));
						bean.setTypenotice(optJSONObject.optString("notice_type_id"));
						bean.setAns_id(optJSONObject.optString("ans_id"));
						bean.setShzt(optJSONObject.optString("shzt"));
						bean.setClassid(optJSONObject.optString("classify_id"));
						bean.setCate_name(optJSONObject.optString("classify_name"));
						ls.add(bean);
					}
					// The list is cleared first, so each response replaces the results instead of
					// appending a page to them.
					listBean.addAll(ls);
					msg.what = 1;
				} else if (jsonObj.optInt("code", -1) == 10000) {
					listBean.clear();
					msg.what = 1;
					UIHelper.ToastMessage(context, "没有搜索到相关的内容",Toast.LENGTH_SHORT);
				} else {
					if (pdDialog != null) {
						pdDialog.dismiss();
						pdDialog = null;
					}
					Util.toastDialog(ServiceSearchActivity.this, "请求失败", R.drawable.error,Toast.LENGTH_SHORT);
				}
				// Sent on every code, so the pull-to-refresh animation always ends, even after a
				// failure toast.
				mHandler.sendMessage(msg);
			}
		};
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Called before the what check, so the refresh indicator is cleared on error, failure
			// and success alike.
			mPullRefreshListView.onRefreshComplete();
			if (msg.what == 1) {
				updateView();
			}
		}
	};
	protected void updateView() {
		// Builds a fresh adapter over listBean with the applied keyword rather than updating the
		// old adapter.
		mAdapter = new ServiceSearchAdapter(ServiceSearchActivity.this, listBean, this,null,key);
		actualListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// Resets the label after results load, so the next tap on it closes the screen unless the
		// text is edited again.
		tv_cancel.setText("取消");
	}
	@Override
	public void onClick(View clickedView) {
		// The label text selects the action: 取消 closes the screen, and any other text hides the
		// keyboard and searches.
		if (tv_cancel.getText().equals("取消")) {
			finish();
		} else {
			//点击过滤按钮后，隐藏软键盘
			InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			View v = this.getCurrentFocus();
			if(v != null){
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			// Blank or whitespace-only input is rejected with a toast, and neither key nor the
			// list changes.
			if (!TextUtils.isEmpty(mEditText.getText().toString().trim())) {//判断是否填写了搜索文字
				// key is updated before the search, so later refreshes and opened screens use the
				// new keyword.
				key = mEditText.getText().toString().trim();
				filterData(mEditText.getText().toString().trim());
			} else {
				Util.toastDialog(this, "请填写搜索内容", R.drawable.error,Toast.LENGTH_SHORT);
			}
		}
	}
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			tv_cancel.setText("取消");
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			// For example, typing "abc" gives length 3 and the label 完成; deleting back to "" gives
			// 0 and the label 取消.
			if (s.length()==0) {
				tv_cancel.setText("取消");
			}else {
				tv_cancel.setText("完成");
			}
		}
	};
	@Override
	public void onListBtnClick(View item, String tag, int position, int index) {
		// Uses position directly as the listBean index; this callback reports the row's position
		// in the adapter.
		ObjBean objBean = listBean.get(position);
		String type = objBean.getType();
		Intent intent = null;
		if (type.equals("1")) {//资询
			intent = new Intent(context, ConsultationActivity.class);
		}else if(type.equals("2")){//申请
			intent = new Intent(context, ApprovalActivity.class);
		}else if(type.equals("3")){//投诉建议
			intent = new Intent(context, ComplaintActivity.class);
			// Types 3 and 4 open the same screen and differ only in the "type" extra, "2" or "3".
			intent.putExtra("type", "2");
		}else if(type.equals("4")){//意见建议表扬
			intent = new Intent(context, ComplaintActivity.class);
			intent.putExtra("type", "3");
		}else if(type.equals("5")){
			intent = new Intent(context, NoticeActivity.class);
		}
		// An obj_type outside "1" to "5" leaves intent null, and the tap does nothing.
		if(intent!=null){
			intent.putExtra("key", key);
			startActivity(intent);
			overridePendingTransition(R.anim.in, R.anim.out);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts one because the list view reports a leading row ahead of the data; position 1
		// maps to listBean index 0.
		ObjBean objBean = listBean.get(position-1);
		String type = objBean.getType();
		Intent intent = null;
		if (type.equals("1")) {//资询
			intent = new Intent(context, ChatHistoryActivity.class);
			ConsultBean bean = new ConsultBean();
			bean.setConsult_id(objBean.getId());
			intent.putExtra("bean", bean);
		}else if(type.equals("2")){//申请
			intent = new Intent(context, ApprovalDetailActivity.class);
			ApprovalBean bean = new ApprovalBean();
			bean.setAudit_id(objBean.getId());
			// The shzt value from the response is passed on as the approval bean's type.
			bean.setType(objBean.getShzt());
			intent.putExtra("bean", bean);
		}else if(type.equals("3")){//投诉建议
			intent = new Intent(context, FeedbackDetailsActivity.class);
			ComplainBean bean = new ComplainBean();
			bean.setComplain_id(objBean.getId());
			bean.setAns_id(objBean.getAns_id());
			bean.setContent(objBean.getContent());
			bean.setSub_time(objBean.getSub_time());
			bean.setCate_name(objBean.getCate_name());
			bean.setCate_id(objBean.getClassid());
			// Complaint results (type 3) also pass ans_id, which the type 4 branch below leaves
			// unset.
			intent.putExtra("type", "2");
			intent.putExtra("bean", bean);
		}else if(type.equals("4")){//意见建议表扬
			intent = new Intent(context, FeedbackDetailsActivity.class);
			ComplainBean bean = new ComplainBean();
			bean.setComplain_id(objBean.getId());
			bean.setContent(objBean.getContent());
			bean.setSub_time(objBean.getSub_time());
			bean.setCate_name(objBean.getCate_name());
			bean.setCate_id(objBean.getClassid());
			intent.putExtra("type", "3");
			intent.putExtra("bean", bean);
		}else if(type.equals("5")){
			String typenotice = objBean.getTypenotice();
			NoticeBean bean = new NoticeBean();
			bean.setNotice_id(objBean.getId());
			bean.setType(objBean.getTypenotice());
			// notice_type_id "0" opens the meeting detail screen; any other value opens the
			// message detail screen.
			if (typenotice.equals("0")) {
				intent = new Intent(context, MeettingDetailsActivity.class);
			}else{
				intent = new Intent(context, MessageDetailsActivity.class);
			}
			intent.putExtra("bean", bean);
		}
		if(intent!=null){
			startActivity(intent);
			overridePendingTransition(R.anim.in, R.anim.out);
		}
	}
}
