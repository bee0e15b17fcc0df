/*
 * Lists the user's own publications as two fixed entries, notices and meetings, and opens the
 * matching sender-side details screen when an entry is tapped. Each Bean's type string carries the
 * entry's index, and onItemClick reads it back to choose the target activity.
 */
package com.sellaza.taxapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.adapter.MineReleaseAdapter;
import com.sellaza.taxapp.bean.Bean;
import com.sellaza.taxapp.util.MyListView;

import java.util.ArrayList;
import java.util.List;

public class MineReleaseActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Set to the current instance in initView, so it refers to the most recently created
	 * MineReleaseActivity.
	 */
	public static MineReleaseActivity activity = null;
	private TextView main_head_title;
	private List<Bean> listBean= new ArrayList<Bean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_release_mylistview);
		initView();
	}
	private void initView(){
		activity = this;
		main_head_title = (TextView) findViewById(R.id.main_head_title);
		main_head_title.setText("我的发布");
		// Builds two entries: index 0 gets type "0" and label "通知", and index 1 gets type "1" and
		// label "会议".
		for(int i = 0;i <2;i++){
			Bean bean = new Bean();
			bean.setType(""+i);
			switch (i) {
			case 0:
				bean.setTypeLable("通知");
				break;
			case 1:
				bean.setTypeLable("会议");
				break;
			}
			listBean.add(bean);
		}
		MyListView  mylistview = (MyListView) findViewById(R.id.mylistview);
		MineReleaseAdapter mineReleaseAdapter = new MineReleaseAdapter(getApplicationContext(), listBean);
		mylistview.setAdapter(mineReleaseAdapter);
		mylistview.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bean bean = listBean.get(position);
		String type = bean.getType();
		Intent intent = null;
		// Type "0" opens MineReleaseMessageDetailsActivity and "1" opens
		// MineReleaseMeettingDetailsActivity; any other value leaves intent null, so nothing is
		// started.
		if(Integer.parseInt(type) ==0){
			intent =  new Intent(getApplicationContext(),MineReleaseMessageDetailsActivity.class);
		}else if(Integer.parseInt(type)==1){
			intent =  new Intent(getApplicationContext(),MineReleaseMeettingDetailsActivity.class);
		}
		if(intent != null){
			startActivity(intent);
			intoActivity();
		}
		
	}

}
