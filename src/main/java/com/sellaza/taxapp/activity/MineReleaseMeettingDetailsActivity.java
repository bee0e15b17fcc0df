/*
 * Sender-side meeting details screen: it shows a reply list made of four blank placeholder beans
 * and wires header and count views to other screens. The back arrow closes it, the read and unread
 * counts both open ReadedUnreadActivity, and the "补充通知" header button opens
 * PublishMeettingActivity. No meeting data is fetched or passed on; every intent carries no
 * extras.
 */
package com.sellaza.taxapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.adapter.ReplyAdapter;
import com.sellaza.taxapp.bean.Bean;
import com.sellaza.taxapp.util.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发起方----会议详情
 *
 */
public class MineReleaseMeettingDetailsActivity extends BaseActivity implements View.OnClickListener{
	private ImageView main_head_left;
	private TextView main_head_title,main_head_right,tv_readed,tv_unread;
	private List<Bean> listBean=new ArrayList<Bean>();
	private MyListView mylistview;
	private ReplyAdapter replyAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_release_meetting_details);
		initView();
	}
	private void initView(){
		mylistview = (MyListView) findViewById(R.id.mylistview);
		main_head_title = (TextView) findViewById(R.id.main_head_title);
		main_head_right = (TextView) findViewById(R.id.main_head_right);
		tv_readed = (TextView) findViewById(R.id.tv_readed);
		tv_unread = (TextView) findViewById(R.id.tv_unread);
		main_head_left = (ImageView) findViewById(R.id.main_head_left);
		main_head_title.setText("会议详情");
		main_head_right.setText("补充通知");
		main_head_right.setVisibility(View.VISIBLE);
		main_head_right.setOnClickListener(this);
		main_head_left.setOnClickListener(this);
		tv_readed.setOnClickListener(this);
		tv_unread.setOnClickListener(this);
		main_head_left.setVisibility(View.VISIBLE);
		// Four empty beans fill the reply list; the adapter also gets an empty domain string
		// because no server data is involved.
		for(int i  =0 ;i <4;i++ ){
			Bean bean =  new Bean();
			listBean.add(bean);
		}
		replyAdapter = new ReplyAdapter(getApplicationContext(),listBean,"");
		mylistview.setAdapter(replyAdapter);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.main_head_left){
			finishActivity();
		}else if(v.getId()==R.id.tv_readed){
			Intent intent =  new Intent(getApplicationContext(),ReadedUnreadActivity.class);
			startActivity(intent);
			intoActivity();
		}else if(v.getId()==R.id.tv_unread){
			Intent intent =  new Intent(getApplicationContext(),ReadedUnreadActivity.class);
			startActivity(intent);
			intoActivity();
		}else if(v.getId()==R.id.main_head_right){
			Intent intent =  new Intent(getApplicationContext(),PublishMeettingActivity.class);
			startActivity(intent);
			intoActivity();
		}
	}

}
