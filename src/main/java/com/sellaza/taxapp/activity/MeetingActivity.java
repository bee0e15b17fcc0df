package com.sellaza.taxapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellaza.taxapp.IListItemButtonClick;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.adapter.MeetingAdapter;
import com.sellaza.taxapp.bean.Bean;
import com.sellaza.taxapp.bean.NoticeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Meeting list screen. A row tap opens MeettingDetailsActivity with a new NoticeBean and an adapter
 * button tap opens ApprovalDetailActivity with a new Bean. Both carry only title, time and content.
 */
public class MeetingActivity extends BaseActivity implements IListItemButtonClick, View.OnClickListener {
	private ImageView main_head_left;
	private TextView main_head_title;
	private MeetingAdapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private List<Bean> list = new ArrayList<Bean>();
	private int pagenumber;
	private ListView actualListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting);
		initView();
		getMeetings();
	}

	private void initView() {
		main_head_title = (TextView) findViewById(R.id.main_head_title);
		main_head_left = (ImageView) findViewById(R.id.main_head_left);
		main_head_left.setVisibility(View.VISIBLE);
		main_head_left.setOnClickListener(this);
		main_head_title.setText("会议");

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pull-down is enabled at first. getMeetings switches the mode to BOTH once list
		// holds more than 5 items, which turns on the footer pull.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setOnItemClickListener(new OnItemClick());
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A header pull resets pagenumber to 1 and empties the list, a footer pull advances
				// it. Both branches reload through getMeetings.
				if (refreshView.isHeaderShown()) {
					pagenumber = 1;
					list.clear();
					getMeetings();
				} else if (refreshView.isFooterShown()) {
					// 加载更多
					pagenumber++;
					getMeetings();
				}
			}
		});

	}

	class OnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String title = ((Bean) parent.getAdapter().getItem(position)).getArticleTitle();
			String time = ((Bean) parent.getAdapter().getItem(position)).getTime();
			String con = ((Bean) parent.getAdapter().getItem(position)).getContent();
			// MeettingDetailsActivity reads a NoticeBean; the row's title is its publishing office.
			NoticeBean bean = new NoticeBean();
			bean.setTaxName(title);
			bean.setTime(time);
			bean.setContent(con);
			Intent intent = new Intent(getApplicationContext(), MeettingDetailsActivity.class);
			intent.putExtra("bean", bean);
			startActivity(intent);
			 overridePendingTransition(R.anim.in, R.anim.out);
		}
	}

	/**
	 * Each call appends ten identical items to list. The first call leaves 10 items, a pull from
	 * the bottom adds 10 more and a pull from the top, which clears the list first, leaves 10.
	 */
	protected void getMeetings() {
		for (int i = 0; i < 10; i++) {
			Bean bean = new Bean();
			bean.setArticleTitle("江西省井开区国税局");
			bean.setTime("今天9:00");
			bean.setContent("4月8,9，地点：办公室234室视频会议，视频会议");
			list.add(bean);
		}
		if (list.size() > 5) {
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		// The view update goes through mHandler so that onRefreshComplete and updateView run after
		// the current callback has returned.
		Message msg = new Message();
		msg.what = 1;
		mHandler.sendMessage(msg);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The pull indicator is ended for any message, before msg.what is checked.
			mPullRefreshListView.onRefreshComplete();
			if (msg.what == 1) {
				updateView();
			}
		}
	};

	@Override
	public void onClick(View v) {
		finishActivity();
	}

	protected void updateView() {
		// Every update builds a new adapter over the same list.
		mAdapter = new MeetingAdapter(this, list, this, null);
		actualListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onListBtnClick(View item, String btnType, int index, int state) {
		// index is used directly as a position in list.
		String title = list.get(index).getArticleTitle();
		String time = list.get(index).getTime();
		String con = list.get(index).getContent();
		Bean bean = new Bean();
		bean.setArticleTitle(title);
		bean.setTime(time);
		bean.setContent(con);
		Intent intent1 = new Intent(getApplicationContext(), ApprovalDetailActivity.class);
		intent1.putExtra("bean", bean);
		startActivity(intent1);
        overridePendingTransition(R.anim.in, R.anim.out);
	}
}
