/*
 * Search screen for regulation training that shows ten tag labels in a FlowLayout above a
 * pull-to-refresh list. Tapping a tag hides the tag area and copies its text into the search box
 * with the cursor at the end. Tapping the search button only hides the tag area. The list's data
 * list starts empty and is handed to OnItemClick by reference, and pull gestures are switched off
 * with Mode.DISABLED.
 */
package com.sellaza.taxapp.activity;

import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.adapter.TrainSearchAdapter;
import com.sellaza.taxapp.view.video.FlowLayout;

import java.util.ArrayList;
import java.util.List;

//法规培训搜索Activity
public class TrainSearchActivity extends BaseActivity{
	
	private PullToRefreshListView mPullRefreshListView;
	
	/**
	 * Created empty in init and shared by reference with OnItemClick.
	 */
	private List<String> lawsAndRegulationsBeans;
	private TrainSearchAdapter lawsAndRegulationsAdapter;
	private TextView tv_search;
	private EditText et_search;
	private FlowLayout flowLayout;
	public ListView actualListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_search);
		init();
	}
	
	private void init() {
		lawsAndRegulationsBeans = new ArrayList<String>();
		tv_search = (TextView) findViewById(R.id.tv_search);
		et_search = (EditText) findViewById(R.id.et_search);
		flowLayout = (FlowLayout) findViewById(R.id.flowLayout);
		
		// Ten tags are built; indexes 0 to 3 and 8 get their own labels, and 4 to 7 and 9 share
		// the default label.
		for (int i=0; i<10; i++) {
			TextView tv=new TextView(getApplicationContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(4, 4, 4, 4); // set the TextView margins
			tv.setLayoutParams(lp);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(10, 2, 10, 2);
			tv.setTextSize(13);
			tv.setTextColor(getResources().getColor(R.color.black));
			tv.setBackgroundResource(R.drawable.search_white_bg);
			
			switch (i) {
			case 0:
				tv.setText("油销问题");
				break;
			case 1:
				tv.setText("财产行为税系");
				break;
			case 2:
				tv.setText("基金");
				break;
			case 3:
				tv.setText("基金油销问题基金");
				break;
			case 8:
				tv.setText("基金油销问题");
				break;
			default:
				tv.setText("油销问题油销问题油销问题");
				break;
			}
			flowLayout.addView(tv);
			// Each tag gets its own Click bound to it, so the handler copies that tag's text and
			// not the view that was clicked.
			tv.setOnClickListener(new Click(tv));
		}
		// The search button shares Click; its id makes onClick skip the text copy.
		tv_search.setOnClickListener(new Click(tv_search));
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// DISABLED switches off pull gestures, so pulling does not trigger the refresh listener
		// below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉
				if (refreshView.isHeaderShown()) {
					
				} else if (refreshView.isFooterShown()) {// 上拉
					
				}
			}
		}); 
		
		actualListView.setOnItemClickListener(new OnItemClick(lawsAndRegulationsBeans));
	}
	
	//TagName 点击事件
	class Click implements View.OnClickListener{

		private TextView tv;
		
		public Click(TextView tv) {
			this.tv = tv;
		}
		@Override
		public void onClick(View v) {
			// Any click first hides the whole tag area, whichever tag or button was pressed.
			flowLayout.setVisibility(View.GONE);
			if (v.getId() != R.id.tv_search) {
				et_search.setText(tv.getText().toString());
				CharSequence text = et_search.getText();
				// Moving the selection to text.length() puts the cursor after the copied tag, for
				// example after 4 characters for 油销问题.
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		}
	}
	
	class OnItemClick implements AdapterView.OnItemClickListener{

		private List<String> lawsAndRegulationsBeans;
		
		public OnItemClick(List<String> lawsAndRegulationsBeans) {
			this.lawsAndRegulationsBeans = lawsAndRegulationsBeans;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	}
	
	@Override
	public void back(View view) {
		finishActivity();
	}
}
