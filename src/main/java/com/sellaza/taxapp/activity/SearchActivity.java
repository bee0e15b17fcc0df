/*
 * Filters a contact list as the user types and opens the chosen contact's details. init flattens
 * the groups from the intent extra list into contactList. Each text change calls filterData, which
 * refills newContactList and sets a new SimpleNsrAdapter on the list. Item clicks, adapter button
 * clicks through onListBtnClick and the touch handler all read newContactList by position or size.
 * A list button posts an invitation message for that contact with the stored access token.
 */
package com.sellaza.taxapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.sellaza.taxapp.IListItemButtonClick;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.adapter.SimpleNsrAdapter;
import com.sellaza.taxapp.bean.ChildBean;
import com.sellaza.taxapp.bean.GroupBean;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.search.CharacterParser;
import com.sellaza.taxapp.search.ClearEditText;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.UIHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 搜索联系人页面
 *
 */
public class SearchActivity extends Activity implements View.OnClickListener,IListItemButtonClick{
	
	private EtaxApplication app;
	/**搜索输入框*/
	private ClearEditText editText ;
	/**取消按钮*/
	private TextView textView;
	/**搜索结果列表*/
	private ListView listView;
	/**过滤后的联系人列表*/
	public List<ChildBean> newContactList;
	/**全部联系人列表*/
	public List<ChildBean> contactList;
	/**
	 * init replaces this with the list from the intent, and onListBtnClick reads the name of its
	 * first group.
	 */
	public List<GroupBean> groupList = new ArrayList<GroupBean>();
	
	private CharacterParser characterParser;
	private SimpleNsrAdapter contactAdapter;
	private SharedPreferencesUtils shareUtil;

	private String access_token;// 口令
	private String taxstation_id;// 登陆用户的taxstation
	private String user_id;// 用户id
	
	protected ProgressDialog pdDialog;
	private SearchActivity activity;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_search_dialog);
		contactList=new ArrayList<ChildBean>();
		init();
	}
	private void init(){
		activity = this;
		intent = getIntent();
		
		groupList.clear();
		// The extra must be present and hold at least one group, because onListBtnClick later
		// reads index 0.
		groupList = (ArrayList<GroupBean>)intent.getSerializableExtra("list");
		// Flattens every group's children into contactList in group order. A contact that
		// appears in several groups is added once per group.
		for (int i = 0; i < groupList.size(); i++) {
			List<ChildBean> children = groupList.get(i).getchildBeanList();
			for (int j = 0; j < children.size(); j++) {
				contactList.add(children.get(j));
			}
			
		}
		
		app = (EtaxApplication) getApplication();
		shareUtil = SharedPreferencesUtils.getSharedPreferencesUtil(this);
		access_token = shareUtil.getString("access_token");
		taxstation_id = shareUtil.getString("taxstation_id");// 登陆用户的taxstation
		user_id = shareUtil.getString("user_id");
		listView = (ListView) findViewById(R.id.listView1);
		// Starts empty, so before any typing the list shows nothing and a screen touch closes the
		// activity.
		newContactList = new ArrayList<ChildBean>();
		characterParser = CharacterParser.getInstance();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent intent = new Intent(SearchActivity.this, DetailsContentActivity.class);
				// position indexes newContactList, because that list backs the adapter set in
				// filterData.
				ChildBean model = newContactList.get(position);
				intent.putExtra("id", model.getUser_id());
				intent.putExtra("taxstation_id", model.getTaxstation_id());
				intent.putExtra("pic", model.getPic());
				SearchActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
				// Because this screen finishes here, going back from the details screen skips the
				// search.
				finish();
			}
		});
		editText = (ClearEditText) findViewById(R.id.et_search);
		textView = (TextView) findViewById(R.id.tv_cancel);
		textView.setOnClickListener(new Click());
		editText.setFocusable(true);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Enter or the search key only hides the keyboard, because filtering has already
				// run on every keystroke.
				if (actionId == EditorInfo.IME_ACTION_SEARCH|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					return true;
				}
				return false;
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	
	private void filterData(String filterStr){
		// Cleared first so that each call reflects only the current text.
		newContactList.clear();
		// Empty text leaves the list empty, so clearing the box also clears the results.
		if(!TextUtils.isEmpty(filterStr)){
			for(ChildBean contact:contactList){
				String taxName = contact.getName();
				 // A contact matches if its name contains the text anywhere, or if
				 // characterParser.getSelling of the name starts with it. For the text "ab", the
				 // name may hold "ab" at any point, but the getSelling result must begin with
				 // "ab".
				 if (taxName.indexOf(filterStr) != -1||characterParser.getSelling(taxName).startsWith(filterStr)) {
					 newContactList.add(contact);
				}
			}
		}
		// A new adapter is built on every call with this activity as its button callback, so
		// positions in later callbacks index this newContactList.
		contactAdapter=new SimpleNsrAdapter(getApplicationContext(), newContactList,this,app.getDomain());
		listView.setAdapter(contactAdapter);
	}
	
	// 这里是一个隐藏软键盘的方法，在触屏也就是onTouch事件中调用即可。
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点击屏幕返回
		if(newContactList.size()==0){
			// A touch while there are no results closes the search, including before anything is
			// typed.
			finish(); 
			overridePendingTransition(R.anim.in, R.anim.out);
		}

		// Reached on every touch, even after finish above; the result of hiding the keyboard
		// becomes the return value.
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);// 调用系统自带的隐藏软键盘的方法
	}
	
	class Click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
				finish(); 
				overridePendingTransition(R.anim.in, R.anim.out);
				break;
			}
		}
	}
	/**
	 * Does nothing; the cancel button is handled by Click.
	 */
	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void onListBtnClick(View item, String tag, int position, int index) {
		// 同通讯录的邀请：纳税人列表包在名为"纳税人"的一组里，发 tag "2"，工作人员发 "1"
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", access_token);
		// position comes from the adapter built over newContactList, so it indexes the same
		// filtered list.
		map.put("mobile", newContactList.get(position).getMobile());
		map.put("addressbook_name", newContactList.get(position).getName());
		map.put("tag", "纳税人".equals(groupList.get(0).getName()) ? "2" : "1");
		RequestManager.addRequest(EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(),"/v2/console/send_message"),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObj) {
						// A server code of 0 shows the success toast. Any other code, or a missing
						// one read as -1, shows the failure toast.
						UIHelper.ToastMessage(activity, jsonObj.optInt("code", -1) == 0 ? "发送成功" : "发送失败", Toast.LENGTH_SHORT);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UIHelper.ToastMessage(activity, "网络问题", Toast.LENGTH_SHORT);
					}
				}, map));
	}
}
