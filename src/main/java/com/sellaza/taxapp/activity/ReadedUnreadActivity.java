/*
 * Shows a read/unread list filled with ten locally built Bean entries, displayed through
 * ReadedUnreadAdapter in a MyListView. The header's back image closes the screen.
 */
package com.sellaza.taxapp.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.adapter.ReadedUnreadAdapter;
import com.sellaza.taxapp.bean.Bean;
import com.sellaza.taxapp.util.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 已读/未读列表
 */

public class ReadedUnreadActivity extends BaseActivity implements
		OnClickListener {

	private TextView main_head_title;
	private ImageView main_head_left;
	private MyListView myListView;
	private List<Bean> listBean = new ArrayList<Bean>();
	private ReadedUnreadAdapter readedUnreadAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readed_unread);
		initView();
	}

	private void initView() {
		main_head_title = (TextView) findViewById(R.id.main_head_title);
		main_head_left = (ImageView) findViewById(R.id.main_head_left);
		myListView = (MyListView) findViewById(R.id.myListView);

		main_head_title.setText("已读/未读列表");
		main_head_left.setVisibility(View.VISIBLE);
		main_head_left.setOnClickListener(this);

		// fills the list with sample entries
		for (int i = 0; i < 10; i++) {
			Bean bean = new Bean();
			// Indexes 0–3 form the first group, 4–6 the second and 7–9 the third, giving 4, 3 and
			// 3 entries.
			if (i < 4) {
				bean.setTaxName("示例企业");
				bean.setName("白色雨");
			} else if (i > 3 && i < 7) {
				bean.setTaxName("演示企业");
				bean.setName("蓝色雨");
			} else {
				bean.setTaxName("公司");
				bean.setName("白蓝色雨");
			}

			listBean.add(bean);
		}

		// The adapter is created only after all ten entries are added.
		readedUnreadAdapter = new ReadedUnreadAdapter(getApplicationContext(),
				listBean);
		myListView.setAdapter(readedUnreadAdapter);
	}

	@Override
	public void onClick(View v) {
		// Only the back image registers this listener, so this branch is the only one needed.
		if (v.getId() == R.id.main_head_left) {
			finishActivity();
		}

	}

}
