/*
 * Filters a list of taxpayers handed in by the caller and returns the matches. initView copies the
 * Object[] extra "listTaxpayerBean" into listTaxpayerBean, and each text change runs filterData,
 * which rebuilds newlistTaxpayerBean and sets a fresh adapter on the list. Leaving by the
 * cancel/done text, the back key or a tap on the root view writes the current matches back under
 * the same extra key with result code 1 before finishing. The caller therefore always gets
 * whatever the last filter produced, which is empty if nothing was typed or the box was cleared.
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

import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.adapter.AddTaxpayerSAdapter;
import com.sellaza.taxapp.bean.TaxpayerBean;
import com.sellaza.taxapp.search.CharacterParser;
import com.sellaza.taxapp.util.SearchEditText;
import com.sellaza.taxapp.util.ToastUtil;

import java.util.ArrayList;

/**
 * 纳税人搜索页面
 */
public class TaxerSearchActivity extends Activity implements View.OnClickListener {
		/**
		 * 搜索输入框
		 */
		private SearchEditText mEditText;
		/**
		 * listview对象
		 */
		private ListView listView;
		/**
		 * The launching intent is reused as the result intent, so its other extras travel back
		 * with the overwritten listTaxpayerBean.
		 */
		private Intent intent;
		/**
		 * 纳税人信息集合
		 */
		private ArrayList<TaxpayerBean> listTaxpayerBean;
		/**
		 * 不模糊纳税人信息集合
		 */
		private ArrayList<TaxpayerBean> newlistTaxpayerBean;
		/**
		 * Root of the inflated layout; kept so children can be found through it and so a tap on it
		 * ends the search.
		 */
		private View view;
		/**
		 * Assigned in onCreate after initView returns; filterData calls it only for non-empty
		 * input.
		 */
		private CharacterParser characterParser;
		private TextView tv_cancel;
		private EtaxApplication app;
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
		private void initView() {
			app = (EtaxApplication) getApplication();
			tv_cancel = (TextView) findViewById(R.id.tv_cancel);
			newlistTaxpayerBean = new ArrayList<TaxpayerBean>();
			intent = getIntent();
			// The extra is read as Object[] and each element cast to TaxpayerBean; if the extra is
			// absent, listTaxpayerBean stays null.
			Object[] objs = (Object[]) intent.getSerializableExtra("listTaxpayerBean");
			if(objs != null){
				listTaxpayerBean = new ArrayList<TaxpayerBean>();
				for(int i=0;i<objs.length;i++){
					TaxpayerBean taxpayerBean = (TaxpayerBean) objs[i];
					listTaxpayerBean.add(taxpayerBean);
				}
			}
			mEditText = (SearchEditText) view.findViewById(R.id.filter_edit);
			mEditText.addTextChangedListener(mTextWatcher);
			listView = (ListView) findViewById(R.id.listView1);
			view.setOnClickListener(this);
			mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					// The search action or Enter only hides the keyboard, because filtering
					// already ran on every keystroke; returning true consumes the event.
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
					// Result code 1 carries the current matches under the same key the input list
					// arrived under.
					intent.putExtra("listTaxpayerBean", newlistTaxpayerBean);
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
		    public void onTextChanged(CharSequence s, int start,
		                              int before, int count) {
		        filterData(s.toString());
		        tv_cancel.setText("完成");
		    	// The label reads 完成 while there is text and goes back to 取消 once the box is
		    	// empty.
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
		    	// Runs after filterData has rebuilt the list, so the size is current; clearing the
		    	// box also empties the list and so also shows the no-data toast.
		    	if(newlistTaxpayerBean.size() == 0){
		    		ToastUtil.toastDialog(TaxerSearchActivity.this,"没有搜到相关的数据",R.drawable.error);
		    	}
		    }
		};

		/**
		 * 数据模糊检索
		 * @param filterStr
		 */
		private void filterData(String filterStr) {
			// A name matches if it contains filterStr anywhere or if getSelling of the name starts
			// with filterStr; typing 税 keeps every name containing 税. Empty input keeps nothing,
			// and a new adapter is set on every call.
			newlistTaxpayerBean.clear();
			if(!TextUtils.isEmpty(filterStr)){
				for (TaxpayerBean tb : listTaxpayerBean) {
					String taxName = tb.getName();
					if (taxName.indexOf(filterStr) != -1|| characterParser.getSelling(taxName).startsWith(filterStr)) {
						newlistTaxpayerBean.add(tb);
					}
				}
			}
			AddTaxpayerSAdapter addTaxpayerAdapter = new AddTaxpayerSAdapter(getApplicationContext(), newlistTaxpayerBean,app.getDomain());
			listView.setAdapter(addTaxpayerAdapter);
		}
		
		/** 
		 * 按下返回键事件处理 
		 */  
		 @Override  
		 public boolean onKeyDown(int keyCode, KeyEvent event) {  
		     // Only the first down event of a back press returns results, so holding the key does
		     // not repeat it; super still runs afterwards.
		     if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
		    	 intent.putExtra("listTaxpayerBean", newlistTaxpayerBean); 
		    	 setResult(1,intent);
		    	 finish();
		     }   
		     return super.onKeyDown(keyCode, event);  
		 }

		@Override
		public void onClick(View v) {
			// A tap on the root view returns the current matches, the same as back and the cancel
			// text.
			intent.putExtra("listTaxpayerBean", newlistTaxpayerBean); 
	    	setResult(1,intent);
	    	finish();
		} 
	}
