/*
 * Shows a fixed meeting history list. initView fills listBean with four new Bean objects and binds
 * them through MeettingHistoryAdapter, with no network load. The back arrow in the header closes
 * the screen.
 */
package com.sellaza.taxapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.adapter.MeettingHistoryAdapter;
import com.sellaza.taxapp.bean.Bean;
import com.sellaza.taxapp.util.MyListView;

import java.util.ArrayList;
import java.util.List;

public class MeettingHistoryActivity extends BaseActivity implements View.OnClickListener {
	private TextView main_head_title;
	private ImageView main_head_left;
	private List<Bean> listBean = new ArrayList<>();
	private MeettingHistoryAdapter meettingHistoryAdapter;
	private MyListView mylistview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meetting_history);
		initView();
	}

	private void initView() {
		mylistview = (MyListView) findViewById(R.id.mylistview);
		main_head_title = (TextView) findViewById(R.id.main_head_title);
		main_head_left = (ImageView) findViewById(R.id.main_head_left);
		main_head_title.setText("会议历史");
		main_head_left.setOnClickListener(this);
		main_head_left.setVisibility(View.VISIBLE);
		// The list always shows four rows, and none of their fields is set here.
		for (int i = 0; i < 4; i++) {
			Bean bean = new Bean();
			listBean.add(bean);
		}
		meettingHistoryAdapter = new MeettingHistoryAdapter(getApplicationContext(), listBean);
		mylistview.setAdapter(meettingHistoryAdapter);
	}

	@Override
	public void onClick(View v) {
		// The back arrow is the only view registered with this listener, so this check is the only
		// branch.
		if (v.getId() == R.id.main_head_left) {
			finishActivity();
		}
	}
}
