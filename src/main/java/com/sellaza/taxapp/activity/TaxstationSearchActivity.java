/*
 * Flattens groups of tax offices into one list, filters it by name as the user types and returns
 * the matches. initView reads the "list" extra as ArrayList<GroupBean> and copies every child into
 * contactList, which becomes the search source. Each text change runs filterData, which rebuilds
 * newlistTaxpayerBean and sets a new AddTaxstationAdapter. Cancel/done, the back key or a tap on
 * the root view put the current matches into the launching intent under "listTaxpayerBean" with
 * result code 1 and finish. Unlike the taxpayer search, finding nothing shows no toast.
 */
package com.sellaza.taxapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.adapter.AddTaxstationAdapter;
import com.sellaza.taxapp.bean.ChildBean;
import com.sellaza.taxapp.bean.GroupBean;
import com.sellaza.taxapp.search.CharacterParser;
import com.sellaza.taxapp.util.SearchEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 税务机关搜索页面
 */
public class TaxstationSearchActivity extends Activity implements View.OnClickListener {
		/**
		 * 搜索输入框
		 */
		private SearchEditText mEditText;
		/**
		 * listview对象
		 */
		private ListView listView;
		/**
		 * Reused as the result intent, so the incoming "list" extra is sent back along with the
		 * matches.
		 */
		private Intent intent;
		/**
		 * 税务机关信息集合
		 */
		private List<ChildBean> listTaxpayerBean;
		/**
		 * 检索结果集合
		 */
		private List<ChildBean> newlistTaxpayerBean;
		private View view;
		private CharacterParser characterParser;
		private TextView tv_cancel;
		
		/**
		 * Replaced by the intent extra in initView; the initial empty list is only a default.
		 */
		public List<GroupBean> groupList = new ArrayList<GroupBean>();
		/**
		 * Collects every ChildBean across groups, in group order and then child order.
		 */
		public List<ChildBean> contactList = new ArrayList<ChildBean>();
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			view = getLayoutInflater().inflate(R.layout.search_taxer, null);
			setContentView(view);
			initView();
			characterParser = CharacterParser.getInstance();
		}
	    
		/**
		 * @Title: initView
		 * @Description: 初始化布局
		 * @return void
		 */
		@SuppressWarnings("unchecked")
		private void initView() {
			tv_cancel = (TextView) findViewById(R.id.tv_cancel);
			newlistTaxpayerBean = new ArrayList<ChildBean>();
			intent = getIntent();
			// Requires the "list" extra, since the loop below calls size() on it directly.
			groupList = (ArrayList<GroupBean>) intent.getSerializableExtra("list");
			// Groups with 2 and 3 children yield a 5-element search list, with the first group's
			// children first.
			for (int i = 0; i < groupList.size(); i++) {
				List<ChildBean> children = groupList.get(i).getchildBeanList();
				for (int j = 0; j < children.size(); j++) {
					contactList.add(children.get(j));
				}
			}
			// The same list object as contactList, not a copy.
			listTaxpayerBean =  contactList;
			mEditText = (SearchEditText) view.findViewById(R.id.filter_edit);
			mEditText.addTextChangedListener(mTextWatcher);
			listView = (ListView) findViewById(R.id.listView1);
			view.setOnClickListener(this);
			mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_SEARCH
							|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						handled = true;
					}
					return handled;
				}
			});
			mEditText.addTextChangedListener(new TextWatcher() {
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
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cast holds because newlistTaxpayerBean is always created as an
					// ArrayList.
					intent.putExtra("listTaxpayerBean", (Serializable) newlistTaxpayerBean);
					setResult(1, intent);
					finish();
				}
			});
		}
		/**
		 * 输入框文字改变时监听
		 */
		private TextWatcher mTextWatcher = new TextWatcher() {
		    @Override
		    public void onTextChanged(CharSequence s, int start,int before, int count) {
		        filterData(s.toString());
		        tv_cancel.setText("完成");
		    	// Shows 完成 while text is present and 取消 once it is cleared.
		    	if(s.toString().length()==0){
		    		tv_cancel.setText("取消");
		    	}
		    }
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count,
		                                  int after) {
		    }
		    @Override
		    public void afterTextChanged(Editable s) {
		    	
		    }
		};

		/**
		 * 数据模糊检索
		 * @param filterStr
		 */
		private void filterData(String filterStr) {
			// A child matches if its name contains filterStr or getSelling of its name starts with
			// filterStr; empty input yields no matches, so clearing the box also empties the list.
			newlistTaxpayerBean.clear();
			if(!TextUtils.isEmpty(filterStr)){
				for (ChildBean tb : listTaxpayerBean) {
					String taxName = tb.getName();
					if (taxName.indexOf(filterStr) != -1|| characterParser.getSelling(taxName).startsWith(filterStr)) {
						newlistTaxpayerBean.add(tb);
					}
				}
			}
			// A new adapter is built on every call rather than updating the old one.
			AddTaxstationAdapter addTaxpayerAdapter = new AddTaxstationAdapter(getApplicationContext(), newlistTaxpayerBean);
			listView.setAdapter(addTaxpayerAdapter);
		}
		
		/** 
		 * 按下返回键事件处理 
		 */  
		 @Override  
		 public boolean onKeyDown(int keyCode, KeyEvent event) {  
		     // Only the first down event of a back press returns results; super is still called
		     // afterwards.
		     if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
		    	 intent.putExtra("listTaxpayerBean", (Serializable) newlistTaxpayerBean); 
		    	 setResult(1,intent);
		    	 finish();
		     }   
		     return super.onKeyDown(keyCode, event);  
		 }

		@Override
		public void onClick(View v) {
			// A tap on the root view returns the current matches the same way as back and cancel.
			intent.putExtra("listTaxpayerBean", (Serializable) newlistTaxpayerBean); 
	    	setResult(1,intent);
	    	finish();
		} 
	}
