/*
 * Shows the message history of one consultation passed in the "bean" extra, fetched from the
 * server page by page. getChatHistory posts the current pagenumber and pagesize. The success
 * listener parses the items into mHistoryList and posts a message to mHandler, which dismisses the
 * spinner and, on UPDATE_VIEW, flattens that page into mList, the list the adapter shows. Voice
 * items play through a single MediaPlayer that is replaced on every play and released in
 * onDestroy.
 */
package com.sellaza.taxapp.activity;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellaza.taxapp.AppException;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.IListItemButtonClick;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.adapter.ChatMsgAdapter;
import com.sellaza.taxapp.bean.ChatHistoryBean;
import com.sellaza.taxapp.bean.ChatMsg;
import com.sellaza.taxapp.bean.ConsultBean;
import com.sellaza.taxapp.bean.parser.ChatHistoryParser;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.Logger;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 咨询历史列表
 *
 */
public class ChatHistoryActivity extends BaseActivity implements
		View.OnClickListener {
	private SharedPreferencesUtils spUtils;
	private String token;
	private String userId;
	private EtaxApplication app;
	private TextView mTitle;
	private ImageView back;
	private String consult_id;
	private ProgressDialog pdDialog;
	/**
	 * 1-based page index; it only grows, by one per pull from the end, and is never reset.
	 */
	private int pagenumber = 1;
	private int pagesize = 10;
	/**
	 * Holds only the most recently fetched page; each successful response replaces it.
	 */
	private List<ChatHistoryBean> mHistoryList = new ArrayList<ChatHistoryBean>();
	/**
	 * The adapter's backing list; it collects messages across pages and must be changed in place,
	 * never reassigned, or the adapter stops seeing updates.
	 */
	private List<ChatMsg> mList = new ArrayList<ChatMsg>();
	private PullToRefreshListView mPullRefreshListView;
	private TextView mBackBtn;
	private ChatMsgAdapter mAdapter;
	private int requestFlag = 0;
	private static final int UPDATE_VIEW = 1;
	public ListView actualListView = null;
	private MediaPlayer mediaPlayer = null;
	private ConsultBean consultBean;
	private String pic;
	/**
	 * Every message dismisses the spinner, including failure messages whose what is 0; only
	 * UPDATE_VIEW rebuilds the list.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			UIHelper.dissmissProgressDialog(pdDialog);
			switch (msg.what) {
			case UPDATE_VIEW:
				updateView();
				break;
			}

		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_history_detail);
		spUtils = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		token = spUtils.getString("access_token");
		userId = spUtils.getString("user_id");
		app = (EtaxApplication) getApplication();
		consultBean = (ConsultBean) getIntent().getSerializableExtra("bean");
		consult_id = consultBean.getConsult_id();
		pic = consultBean.getPic();
		// The avatar path from the bean is resolved against the app domain before it is handed to
		// the adapter.
		pic = URLs.getURL(app.getDomain(), pic);
		initView();
		pdDialog = UIHelper.showProgressDialog(this);
		getChatHistory();
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pulling stays off until updateView has enough messages to suggest that more pages exist.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		mAdapter = new ChatMsgAdapter(this, mList, new AudioClickListener(),
				pic);
		actualListView.setAdapter(mAdapter);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Only a pull from the end loads the next page; pagenumber is raised
						// before the request, so getChatHistory sends the new value.
						if (refreshView.isFooterShown()) {

							pagenumber++;
							getChatHistory();
						}
					}
				});
		mTitle = (TextView) findViewById(R.id.main_head_title);
		back = (ImageView) findViewById(R.id.main_head_left);
		back.setVisibility(View.VISIBLE);
		mTitle.setText("咨询历史");

	}

	/**
	 * Each content entry of each history item becomes one ChatMsg carrying the item's question id
	 * and its isQuestion flag as setComMeg. For example, a page of two items with three and one
	 * entries adds four rows to mList.
	 */
	private void updateView() {
		mPullRefreshListView.onRefreshComplete();
		for (int i = 0; i < mHistoryList.size(); i++) {
			for (int j = 0; j < mHistoryList.get(i).getContentList().size(); j++) {
				String type = mHistoryList.get(i).getContentList().get(j)
						.getType();
				String voiceTime = mHistoryList.get(i).getContentList().get(j)
						.getVoiceTime();
				ChatMsg chatMsg = new ChatMsg();
				chatMsg.setId(mHistoryList.get(i).getQuestionId());
				chatMsg.setType(type);
				chatMsg.setVoiceTime(voiceTime);
				if (mHistoryList.get(i).isQuestion()) {
					chatMsg.setComMeg(true);
				} else {
					chatMsg.setComMeg(false);
				}
				// Content of types "2" and "3" is passed through URLs.getURL with the domain, as
				// pic is; other types keep their content as sent.
				if ("2".equals(type) || "3".equals(type)) {
					chatMsg.setContent(URLs.getURL(app.getDomain(),
							mHistoryList.get(i).getContentList().get(j)
									.getContent()));
				} else {
					chatMsg.setContent(mHistoryList.get(i).getContentList()
							.get(j).getContent());
				}
				mList.add(chatMsg);
				mAdapter.notifyDataSetChanged();// 这里adapter指向的list必须是同一个list
			}

		}
		// With a page size of 10, reaching ten messages enables pulling from the end; a first page
		// of, say, 4 messages leaves paging off.
		if (mList.size() > 9) {
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void back(View view) {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);
	}

	private void getChatHistory() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", token);
		map.put("user_id", userId);
		map.put("consult_id", consult_id);
		map.put("pagesize", String.valueOf(pagesize));
		map.put("pagenumber", String.valueOf(pagenumber));
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(
				app.getDomain(), "/v2/console/consult_history_list"),
				requestSuccessListener(), requestErrorListener(), map);
		RequestManager.addRequest(request);
	}

	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObj) {
				Message msg = new Message();
				if (jsonObj.optInt("code", -1) == 0) {
					ChatHistoryParser parser = new ChatHistoryParser();
					try {
						mHistoryList = parser.listBuilder(jsonObj
								.optJSONArray("items"));
						// An empty page after the first means nothing is left; the empty result
						// still goes through UPDATE_VIEW, which then adds nothing.
						if (pagenumber > 1 && mHistoryList.size() == 0) {
							UIHelper.ToastMessage(getApplicationContext(),
									"已加载全部", Toast.LENGTH_SHORT);
						}
						msg.what = UPDATE_VIEW;

					} catch (AppException e) {
						e.printStackTrace();
						msg.what = 0;
					}
				} else if (jsonObj.optInt("code", -1) == 10000) {
					msg.what = 0;
					mPullRefreshListView.onRefreshComplete();
					UIHelper.ToastMessage(getApplicationContext(),
							getString(R.string.no_return_data), Toast.LENGTH_SHORT);
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}

		};

	}

	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
				UIHelper.noNetworkTip(ChatHistoryActivity.this, error);
				Logger.d("ysyc", "error");

			}

		};

	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	class AudioClickListener implements IListItemButtonClick {
		@Override
		public void onListBtnClick(View item, String tag, int position,
				int index) {
			// 播放前释放上一个播放器，停止作用于正在播放的那个
			if ("play".equals(tag)) {
				// The previous player is released before a new one is created, so only one clip
				// plays at a time and a play on another row stops the current one.
				// MediaPlayer.create returns null when it cannot prepare the source, and the null
				// check below covers that.
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				mediaPlayer = MediaPlayer.create(getApplicationContext(),
						Uri.parse(mList.get(position).getContent()));
			}
			if (mediaPlayer != null) {
				mediaPlayer
						.setOnCompletionListener(new MediaPlayCompletionListener());
				if ("play".equals(tag)) {
					mediaPlayer.seekTo(0);
					mediaPlayer.start();
				} else if ("stop".equals(tag)) {
					mediaPlayer.stop();
				}
			}
		}

	}

	class MediaPlayCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Redraws the rows after playback ends and scrolls the list to its last row.
			mAdapter.notifyDataSetChanged();
			actualListView.setSelection(actualListView.getCount() - 1);
		}
	}
}
