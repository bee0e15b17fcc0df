/*
 * Shows four fixed rows (consultation, approval, private feedback, complaints) and fills each
 * row's content, time, unread count and permission flag from one POST to the console index
 * endpoint. initView reads the token, tax station and user ids from shared preferences, wires the
 * search box and the row clicks, then calls getCommissionx. That method builds placeholder rows,
 * shows them and starts NetThread, which queues the request. The success listener writes into
 * listBean and posts message 1 to mHandler, whose update call redraws the adapter. refreshView
 * goes through getCommission, which refetches only under the "opentime" and progress-dialog
 * checks.
 */
package com.sellaza.taxapp.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.IListItemButtonClick;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.activity.ApprovalActivity;
import com.sellaza.taxapp.activity.ComplaintActivity;
import com.sellaza.taxapp.activity.ConsultationActivity;
import com.sellaza.taxapp.activity.ServiceSearchActivity;
import com.sellaza.taxapp.activity.SetJurisdictionActivity;
import com.sellaza.taxapp.adapter.CommissionAdapter;
import com.sellaza.taxapp.bean.CommissionBean;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.search.ClearEditText;
import com.sellaza.taxapp.util.Date_Time;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.StringUtil;
import com.sellaza.taxapp.util.UIHelper;
import com.sellaza.taxapp.util.Util;
import com.sellaza.taxapp.view.AverageListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页上公文界面。
 */
public class Commission extends Fragment implements IListItemButtonClick
{
	/**
	 * Set to the newest instance in initView so other code can reach the fragment statically;
	 * nothing here clears it.
	 */
	public static Commission commission = null;
	private CommissionAdapter mAdapter;
	private AverageListView actualListView;// 所有公文信息
	/**
	 * After initView this holds four rows indexed by type 0 to 3. It is cleared and refilled in
	 * place and never reassigned, so the adapter bound to it sees every change.
	 */
	private List<CommissionBean> listBean = new ArrayList<CommissionBean>();
	protected int pagenumber; // 页数
	/**
	 * Set only in getCommission and reset to null by both listeners, so a non-null value means a
	 * request started there has not answered yet.
	 */
	private ProgressDialog pdDialog;
	private Context context;
	private View mView;
	private CommissionAdapter commissionAdapter;
	private SharedPreferencesUtils spUtils;
	private TextView tv_label;
	private String access_token, taxstation_id, user_id;
	private EtaxApplication app;
	private ClearEditText editText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept, so initView, and the fetch it starts, runs only on the first
		// call for this fragment.
		if (mView == null) {
			mView = inflater.inflate(R.layout.main_tab_commission, null);
			initView(mView);
		}
		return mView;
	}

	public void initView(View contentView) {
		commission = this;
		context = getActivity();
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(context);
		app = ((EtaxApplication) getActivity().getApplication());
		access_token = spUtils.getString("access_token");
		taxstation_id = spUtils.getString("taxstation_id");
		user_id = spUtils.getString("user_id");
		actualListView = (AverageListView) contentView
				.findViewById(R.id.pull_refresh_list);
		editText = (ClearEditText) contentView.findViewById(R.id.et_search);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is handled. It hides the keyboard and opens
				// the search screen, or shows a toast when the box is blank.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					((InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity()
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// Blankness is tested on the trimmed text, but the untrimmed text is passed as
					// "key".
					if (!TextUtils.isEmpty(editText.getText().toString()
							.trim())) {
						Intent intent = new Intent(getActivity(),
								ServiceSearchActivity.class);
						intent.putExtra("key", editText.getText().toString());
						startActivity(intent);
					} else {
						Util.toastDialog(getActivity(), "请填写搜索内容",
								R.drawable.error, Toast.LENGTH_SHORT);
					}
				}
				// Returning false lets the editor's default handling of the action continue.
				return false;
			}
		});

		actualListView.setOnItemClickListener(new MyOnItemClickListener());
		getCommissionx();
	}

	/**
	 * Built with the fragment, so message 1 from the success listener runs update on that thread;
	 * other message codes are ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				update();
				break;
			}
		}
	};

	/**
	 * 获取待审批数据
	 */
	public void getCommissionx() {
		// Placeholder rows: type is the index as text, count "0", permission "0", with empty date
		// and content. Until a response arrives, only the consultation row can open, because of
		// the permission check in the click listener.
		listBean.clear();
		for (int i = 0; i < 4; i++) {
			CommissionBean bean = new CommissionBean();
			bean.setType(i + "");
			bean.setUnreadconut("0");
			bean.setDate("");
			bean.setContent("");
			bean.setJurisdiction("0");
			switch (i) {
			case 0:
				bean.setTypeLable("咨询");
				break;
			case 1:
				bean.setTypeLable("审批");
				break;
			case 2:
				bean.setTypeLable("私信反馈");
				break;
			case 3:
				bean.setTypeLable("投诉举报");
				break;
			}
			listBean.add(bean);
		}
		// The placeholders are shown at once, before the request is even queued; no progress
		// dialog is used on this path.
		update();
		new NetThread(0).start();
	}

	/**
	 * 获取待审批数据
	 */
	public void getCommission() {
		// The refresh that is skipped below keeps the rows filled by initView's fetch.
		if (spUtils.getInt("opentime", 1) == 1 && pdDialog == null) {
			spUtils.setValue("opentime", 2);
			return;
		}
		// Reaching here means "opentime" is not 1 or a dialog is still set.
		listBean.clear();
		for (int i = 0; i < 4; i++) {
			CommissionBean bean = new CommissionBean();
			bean.setType(i + "");
			bean.setUnreadconut("0");
			bean.setDate("");
			bean.setContent("");
			bean.setJurisdiction("0");
			switch (i) {
			case 0:
				bean.setTypeLable("咨询");
				break;
			case 1:
				bean.setTypeLable("审批");
				break;
			case 2:
				bean.setTypeLable("私信反馈");
				break;
			case 3:
				bean.setTypeLable("投诉举报");
				break;
			}
			listBean.add(bean);
		}
		// While a dialog is still set, the rows are rebuilt but no update or second request is
		// started.
		if (pdDialog == null) {
			int openTime = spUtils.getInt("opentime", 1);
			if (openTime != 1) {
				pdDialog = UIHelper.showProgressDialog(context);
				update();
				new NetThread(0).start();
			}
			spUtils.setValue("opentime", 2);
		}
	}

	public Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Clearing pdDialog lets the next getCommission start a new request.
				if (pdDialog != null) {
					pdDialog.dismiss();
					pdDialog = null;
				}
				Util.toastDialog(getActivity(), "网络问题", R.drawable.error, Toast.LENGTH_SHORT);
			}
		};
	}

	public Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() { // 回调函数

			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				pdDialog = null;
				Message msg = new Message();
				// Any code other than 0 or 10000, including a missing code (read as -1), ends in
				// the failure toast.
				if (jsonObj.optInt("code", -1) == 0) {
					JSONArray jSONArray = jsonObj.optJSONArray("items");
					for (int i = 0; i < jSONArray.length(); i++) {
						JSONObject jo = jSONArray.optJSONObject(i);
						String content = jo.optString("content");
						if (TextUtils.isEmpty(content)) {
							content = "";
						}
						// The i-th item updates the i-th row, so the server's order must match
						// types 0 to 3. For example, item 1 fills the approval row.
						listBean.get(i).setContent(content);
						String text = jo.optString("sub_time");
						// An empty sub_time leaves the row's time as it was.
						if (!TextUtils.isEmpty(text)) {
							listBean.get(i).setTime(
									Date_Time.friendlytime(text));
						}
						text = jo.optString("count");
						if (TextUtils.isEmpty(text)) {
							// A missing count shows as "0" unread.
							text = "0";
						}
						listBean.get(i).setUnreadconut(text);
						// "power" becomes the row's permission. If the field is absent, optString
						// gives an empty string, which the click listener treats as no permission.
						listBean.get(i).setJurisdiction(
								jo.optString("power"));
					}
					msg.what = 1;
				} else if (jsonObj.optInt("code", -1) == 10000){
					Util.toastDialog(getActivity(), "没有更多数据", R.drawable.error, Toast.LENGTH_SHORT);
				} else {
					if (pdDialog != null) {
						pdDialog.dismiss();
						pdDialog = null;
					}
					Util.toastDialog(getActivity(), "请求失败", R.drawable.error, Toast.LENGTH_SHORT);
				}
				// Sent on every response; what stays 0 unless code was 0, so only success triggers
				// update.
				mHandler.sendMessage(msg);
			}

		};
	}

	public void refreshView() {
		editText.setText("");
		getCommission();
	}

	// 刷新列表显示
	public void update() {
		// The adapter is created on the first call and wraps listBean itself; later calls only
		// notify it.
		if (mAdapter == null) {
			mAdapter = new CommissionAdapter(context, listBean);
			actualListView.setAdapter(mAdapter);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 提示对话框
	 */
	private AlertDialog mDialog;

	private void showNoticeDialog(String msg) {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(msg).setIcon(R.drawable.wait_assess_result)
				.setPositiveButton("立即申请开通功能", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context,
								SetJurisdictionActivity.class);
						context.startActivity(intent);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("稍后申请",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		mDialog = builder.create();
		mDialog.show();
	}

	@Override
	public void onListBtnClick(View item, String tag, int position, int index) {
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CommissionBean bean = listBean.get(position);
			String type = bean.getType();
			Intent intent = null;
			if (StringUtil.isConnect(context)) {
				// The consultation row (type "0") opens without permission; every other row needs
				// permission "1", otherwise the apply-for-access dialog appears.
				if (!bean.getJurisdiction().equals("1") && !bean.getType().equals("0")) {
					showNoticeDialog("暂无权限");
				} else {
					// Types 2 and 3 both open the complaint screen. Each screen receives the row
					// bean, its type and an empty search key.
					if(Integer.parseInt(type) == 0){
						intent = new Intent(getActivity(), ConsultationActivity.class);
					}else if(Integer.parseInt(type) == 1){
						intent = new Intent(getActivity(), ApprovalActivity.class);
					}else if(Integer.parseInt(type) == 2){
						intent = new Intent(getActivity(), ComplaintActivity.class);
					}else if(Integer.parseInt(type) == 3){
						intent = new Intent(getActivity(), ComplaintActivity.class);
					}
					if(intent != null){
						intent.putExtra("bean", bean);
						intent.putExtra("type", type);
						intent.putExtra("key", "");
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(R.anim.in,R.anim.out);  	
					}
				}
			} else {
				Util.toastDialog(getActivity(), "请连接网络", R.drawable.error, Toast.LENGTH_SHORT);
			}
		}
	}

	class NetThread extends Thread {
		private int tag = 0;

		public NetThread(int i) {
			tag = i;
		}

		@Override
		public void run() {
			// Only tag 0 builds a request; any other tag makes run do nothing.
			if (tag == 0) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("taxstation_id", taxstation_id);
				map.put("user_id", user_id);
				// The parameters use the credentials read once in initView; the request is queued
				// and its listeners run later.
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(
						URLs.getURL(app.getDomain(), "/v2/console/index"),
						requestSuccessListener(), requestErrorListener(), map);
				RequestManager.addRequest(request);
			}
		}
	}
}
