/*
 * Presents a searchable list of OrderBean entries passed in through the launching intent under
 * "list", and returns the chosen entry's tax id to the caller. init wires the views. Typing in the
 * ClearEditText calls filterData, which rebuilds newOrderBeanList and puts a fresh OrderTaxAdapter
 * on the ListView. Tapping a row sets result code 1 with a "taxstation_id" extra and finishes.
 * getTax and its listeners can instead reload orderBeanList from the audit_list endpoint, and
 * updateView refreshes the adapter. The cancel text, and touches while no filtered results exist,
 * close the screen with the in/out animation.
 */
package com.sellaza.taxapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.adapter.OrderTaxAdapter;
import com.sellaza.taxapp.bean.OrderBean;
import com.sellaza.taxapp.bean.parser.OrderBeanParser;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.search.CharacterParser;
import com.sellaza.taxapp.search.ClearEditText;
import com.sellaza.taxapp.util.Logger;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchDialogActivity extends BaseActivity{
	/**
	 * Assigned in init to the instance being created, so the most recently created
	 * SearchDialogActivity can be reached statically.
	 */
	public static SearchDialogActivity activity = null;
	/**
	 * Overwritten in init with the intent's "list" extra, so it holds whatever list the caller
	 * serialized; the success listener clears and refills this same list object.
	 */
	public List<OrderBean> orderBeanList = new ArrayList<OrderBean>();
	/**
	 * Filter results; empty before any typing, and whenever the query is empty or matches nothing,
	 * so item clicks and onTouchEvent both branch on its emptiness.
	 */
	public  List<OrderBean> newOrderBeanList;
	private OrderTaxAdapter orderTaxAdapter;
	private EtaxApplication app;// 应用application对象
	protected ProgressDialog pdDialog;
	private SharedPreferencesUtils shareUtil;
	private String access_token, taxstation_id, user_id;
	private ListView listView;
	private Intent intent;
	private CharacterParser characterParser;
	private ClearEditText editText;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_search_dialog);
		init();
		
	}
	
	/**
	 * Posts a request with no parameters to /v2/console/audit_list on the application's domain;
	 * the progress dialog stays up until one of the two listeners dismisses it.
	 */
	private void getTax() {
		Map<String, String> map = new HashMap<String, String>();
		pdDialog = UIHelper.showProgressDialog(getApplicationContext());
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(
				URLs.getURL(app.getDomain(), "/v2/console/audit_list"),
				requestSuccessListener(), requestErrorListener(), map);
		RequestManager.addRequest(request);
	}

	/**
	 * Only code 0 replaces the data: orderBeanList is cleared, then filled from the "items" array
	 * through OrderBeanParser. Code 10000 shows the no-return-data toast, and any other code,
	 * including a missing "code" read as -1, leaves the list untouched.
	 */
	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				// 取消dialog显示
				UIHelper.dissmissProgressDialog(pdDialog);
				Message msg = new Message();
				if (jsonObj.optInt("code", -1) == 0) {
					orderBeanList.clear();
					OrderBeanParser parser = new OrderBeanParser();
					List<OrderBean> listBuilder;
					// If the parser throws, the list has already been cleared, so it stays empty
					// rather than keeping the old entries.
					try {
						listBuilder = parser.listBuilder(jsonObj.optJSONArray("items"));
						orderBeanList.addAll(listBuilder);
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 0;
					}
					msg.what = 1;
				} else if (jsonObj.optInt("code", -1) == 10000) {
					msg.what = 0;
					UIHelper.ToastMessage(
							getApplicationContext(),
							getString(R.string.no_return_data),
							Toast.LENGTH_SHORT);
				} else {
					msg.what = 0;
				}
			}
		};
	}

	/**
	 * On a request failure the dialog is dismissed and UIHelper.noNetworkTip reports it for this
	 * activity; the list is left as it was.
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc", "error");
				// 取消dialog显示
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(SearchDialogActivity.this, error);
			}
		};
	}

	/**
	 * Only what == 1 redraws the list; any other value is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				updateView();
			}
		}
	};

	/**
	 * Creates an adapter over orderBeanList only when none exists; otherwise it notifies whichever
	 * adapter is installed, which after any filtering is the one wrapping newOrderBeanList.
	 */
	protected void updateView() {
		UIHelper.dissmissProgressDialog(pdDialog);
		if (orderTaxAdapter == null) {
			orderTaxAdapter = new OrderTaxAdapter(
					getApplicationContext(), orderBeanList);
			listView.setAdapter(orderTaxAdapter);
		}
		orderTaxAdapter.notifyDataSetChanged();
	}
	
	
	private void init(){
		SearchDialogActivity.activity = this;
		//取出传递过来的数据列表
		intent = this.getIntent();
		// The cast assumes the caller stored an ArrayList<OrderBean> under "list"; a different
		// Serializable type throws ClassCastException here.
		orderBeanList = (ArrayList<OrderBean>)intent.getSerializableExtra("list");
		app = (EtaxApplication) getApplication();
		shareUtil = SharedPreferencesUtils
				.getSharedPreferencesUtil(SearchDialogActivity.this);
		access_token = shareUtil.getString("access_token");
		taxstation_id = shareUtil.getString("taxstation_id");
		user_id = shareUtil.getString("user_id");
		
		listView = (ListView) findViewById(R.id.listView1);
		// This adapter shows the full list until the first text change replaces it in filterData.
		orderTaxAdapter = new OrderTaxAdapter(
				getApplicationContext(), orderBeanList);
		listView.setAdapter(orderTaxAdapter);
		newOrderBeanList = new ArrayList<OrderBean>();
		//实例化汉字转拼音类  
		characterParser = CharacterParser.getInstance(); 
		// position indexes the list behind the current adapter. An empty query installs an adapter
		// over the empty newOrderBeanList, so the orderBeanList fallback only matters while init's
		// unfiltered adapter is still shown.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent it = new Intent();
				// 过滤后列表显示的是newOrderBeanList，否则是orderBeanList
				List<OrderBean> shownList = newOrderBeanList.isEmpty() ? orderBeanList : newOrderBeanList;
				// 带回来的结果参数
				it.putExtra("taxstation_id", shownList.get(position).getTax_id());
				// 1为结果码
				SearchDialogActivity.this.setResult(1, it);
				// 关闭searchdialog页面
				SearchDialogActivity.this.finish();
			}
		});
		editText = (ClearEditText) findViewById(R.id.et_search);
		textView = (TextView) findViewById(R.id.tv_cancel);
		textView.setOnClickListener(new Click());
		//初始化得到焦点
		editText.setFocusable(true);
		//点击搜索键间接行为
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            /**隐藏软盘
             * 当actionId == IME_ACTION_SEARCH 或者 event.getKeyCode == ENTER 时触发
             * 注意，这是一定要判断event != null。因为在某些输入法上会返回null。
             */
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The search key covers soft keyboards; the ENTER check covers input that
                    // arrives as key events. Returning true consumes the action. Filtering itself
                    // is driven by the text watcher, not by this key.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            ((InputMethodManager) getApplicationContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                              SearchDialogActivity.this.getCurrentFocus().getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);               
                            return true;
                    }
                    return false;
            }
	    });
		//添加软盘监听
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//edittext内容改变后，过滤数据
				filterData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
	}
	/** 
	 * 根据输入框中的值来过滤数据并更新ListView 
	 * @param filterStr
	 */  
	private void filterData(String filterStr){
		
		//为了保证新集合中的数据不重复，所以每一次只要数据改变就清空，重新添加
		newOrderBeanList.clear();
		//空字符串时列表为空
		if(!TextUtils.isEmpty(filterStr)){
			
                // For example, with names "AB" and "CD" and query "B", "AB" passes the indexOf
                // test, while "CD" is added only if the string getSelling returns for it starts
                // with "B".
                for(OrderBean orderBean:orderBeanList){
			//按名称包含或拼音前缀匹配
			String name = orderBean.getTax_name();
			if(name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)){
                                newOrderBeanList.add(orderBean);
			}
		}
		}
		// A new adapter is installed on every text change rather than notifying the old one, so
		// afterwards orderTaxAdapter always wraps newOrderBeanList.
		orderTaxAdapter = new OrderTaxAdapter(
				getApplicationContext(), newOrderBeanList);
		listView.setAdapter(orderTaxAdapter);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//当过滤后的数据没有时，触摸这个区域，回退
		if(newOrderBeanList.size()==0){
			finish();
    		overridePendingTransition(R.anim.in, R.anim.out);
		}
	    // The return value is whether the keyboard was actually hidden, reported as whether the
	    // touch was consumed; it expects a focused view, because getWindowToken is called on
	    // getCurrentFocus().
	    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    // 隐藏当前焦点控件的软键盘
	    return imm.hideSoftInputFromWindow(SearchDialogActivity.this.getCurrentFocus().getWindowToken(),0);
	    
	}
	/**
	 * Handles only the cancel text; any other view id does nothing.
	 */
	class Click implements View.OnClickListener {
    	@Override
    	public void onClick(View v) {
    		switch (v.getId()) {
    		case R.id.tv_cancel:
    			SearchDialogActivity.this.finish();
        		overridePendingTransition(R.anim.in, R.anim.out);
    			break;
    		
    		}
    	}
    }
}
