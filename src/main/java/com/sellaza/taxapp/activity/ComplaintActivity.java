/*
 * Shows a paged, pull-to-refresh list of feedback or complaint records fetched from the server.
 * onResume, a tab tap or a pull calls getComplaint, which posts the saved credentials, the page,
 * the tab's reply_type, the keyword and the type. The success listener fills listComplainBean and
 * sends mHandler a message, which ends the refresh and calls updateView to bind FeedbackAdapter.
 * pagenumber, tag and listComplainBean are shared by these steps, so pagenumber and tag must be
 * set before getComplaint runs. A tap on a row opens FeedbackDetailsActivity with that row's bean.
 */
package com.sellaza.taxapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.adapter.FeedbackAdapter;
import com.sellaza.taxapp.bean.ComplainBean;
import com.sellaza.taxapp.bean.parser.ComplainParser;
import com.sellaza.taxapp.bean.parser.ComplainXParser;
import com.sellaza.taxapp.bean.parser.JsonParser;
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
 * 私信反馈（type "2"）或投诉举报（type "3"）列表，两个标签按回复状态（reply_type 0/1）分开，
 * key 不为空时按关键字筛选。点击进入 FeedbackDetailsActivity。
 */
public class ComplaintActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private FeedbackAdapter mAdapter;
	/**
	 * Rows in server order. A page 1 response clears the list and later pages append, so the
	 * list's indices match the list rows shifted by one for the header.
	 */
	private List<ComplainBean> listComplainBean = new ArrayList<ComplainBean>();
	private ImageView main_head_left;
	private TextView main_head_title;
	private TextView tv_notic1, tv_notic2;
	/**
	 * True while the red line sits under the first tab; MyClick reads it to decide whether the
	 * line has to move.
	 */
	private Boolean isleft = true;
	private EtaxApplication app;
	private ImageView redline;
	/**
	 * Sent as reply_type: 0 for the first tab, 1 for the second.
	 */
	private int tag = 0;
	/**
	 * Screen width in pixels, read once in initView; half of it sizes the red line and is also the
	 * distance the line's animation travels.
	 */
	private int width;
	/**
	 * Non-null only while a progress dialog is showing; both listeners dismiss it and set it back
	 * to null, and the null checks keep a second dialog from being opened on top of it.
	 */
	private ProgressDialog pdDialog;
	/**
	 * Both come from the launching intent; type picks the title and the parser, and key is sent as
	 * key_word.
	 */
	private String key, type;

	// 分页参数
	private int pagesize = 10;
	/**
	 * 1-based page sent to the server; a header pull, onResume and a tab tap reset it to 1, and a
	 * footer pull raises it by one.
	 */
	private int pagenumber = 1;
	private SharedPreferencesUtils sharedUtil;
	/**
	 * Read from SharedPreferencesUtils in initView and sent with every request.
	 */
	private String access_token, user_id, taxstation_id;

	/**
	 * Every message ends the refresh animation; only what == 1 redraws the list.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mPullRefreshListView.onRefreshComplete();
			if (msg.what == 1) {
				updateView();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		// Only "2" selects 私信反馈; any other value, null included, is treated as 投诉举报 both here and
		// when a parser is chosen.
		type = getIntent().getStringExtra("type");
		key = getIntent().getStringExtra("key");
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		app = (EtaxApplication) getApplication();

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();// 为获取屏幕宽、高
		width = display.getWidth();
		sharedUtil = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		access_token = sharedUtil.getString("access_token");
		taxstation_id = sharedUtil.getString("taxstation_id");
		user_id = sharedUtil.getString("user_id");

		main_head_title = (TextView) findViewById(R.id.main_head_title);
		if ("2".equals(type)) {
			main_head_title.setText("私信反馈");
		} else {
			main_head_title.setText("投诉举报");
		}
		main_head_left = (ImageView) findViewById(R.id.main_head_left);
		main_head_left.setVisibility(View.VISIBLE);
		main_head_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		tv_notic1 = (TextView) findViewById(R.id.tv_notic1);
		tv_notic2 = (TextView) findViewById(R.id.tv_notic2);
		tv_notic1.setOnClickListener(new MyClick());
		tv_notic2.setOnClickListener(new MyClick());

		// The red line spans half the screen, under either tab.
		redline = (ImageView) findViewById(R.id.red_line);
		// Copies the red line's current params with zero margins and wraps them as LinearLayout
		// params so the width can be set; a 1080-pixel-wide screen, for example, gives a 540-pixel
		// line.
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(redline.getLayoutParams());
		margin.setMargins(0, 0, 0, 0);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin);
		layoutParams.width = width / 2;
		redline.setLayoutParams(layoutParams);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pull-from-bottom paging is enabled once more than 5 items are loaded.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A header pull starts over at page 1 and the reply replaces the list; a
						// footer pull asks for the next page, e.g. page 2 after page 1, and the
						// reply is appended.
						if (refreshView.isHeaderShown()) {
							pagenumber = 1;
							getComplaint();
						} else if (refreshView.isFooterShown()) {
							pagenumber++;
							getComplaint();
						}
					}
				});
	}

	@Override
	protected void onResume() {
		// Each return to this screen, the first start included, reloads page 1 of the current tab,
		// so replies made on the detail screen show up.
		pagenumber = 1;
		if (pdDialog == null)
			pdDialog = UIHelper.showProgressDialog(this);
		getComplaint();
		super.onResume();
	}

	/**
	 * 请求网络
	 */
	protected void getComplaint() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", access_token);
		map.put("taxstation_id", taxstation_id);
		map.put("user_id", user_id);
		map.put("pagesize", String.valueOf(pagesize));
		map.put("pagenumber", String.valueOf(pagenumber));
		map.put("reply_type", String.valueOf(tag));
		// The "key" extra is passed as it is, null included when the intent did not carry it.
		map.put("key_word", key);
		// tag "2" 私信反馈, "3" 投诉举报
		map.put("tag", type);
		// The URL is the app's domain joined with the list path by URLs.getURL; new listeners are
		// made for every request.
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(
				URLs.getURL(app.getDomain(), "/v2/console/ans_feedback_list"),
				requestSuccessListener(), requestErrorListener(), map);
		RequestManager.addRequest(request);
	}

	/**
	 * 请求网络失败响应
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Logger.d("ysyc", "error");
				// The dialog is dismissed and cleared, and message 0 only stops the refresh
				// animation, so the rows already shown stay as they were.
				UIHelper.dissmissProgressDialog(pdDialog);
				pdDialog = null;
				mHandler.sendEmptyMessage(0);
				UIHelper.noNetworkTip(ComplaintActivity.this, volleyError);
			}
		};
	}

	/**
	 * 请求网络成功响应
	 */
	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				pdDialog = null;
				Message msg = new Message();
				// Code 0 parses items and adds them; code 10000 empties the list on page 1, shows
				// the no-data toast and still redraws the list; any other code only stops the
				// refresh.
				if (jsonObj.optInt("code", -1) == 0) {
					// Page 1 replaces the list and later pages append to it.
					if (pagenumber == 1) {
						listComplainBean.clear();
					}
					// 私信反馈和投诉举报的字段不同
					JsonParser<ComplainBean> parser;
					if ("2".equals(type)) {
						parser = new ComplainParser();
					} else {
						parser = new ComplainXParser();
					}
					// If the parser throws, what stays 0 and the list is not redrawn.
					try {
						listComplainBean.addAll(parser.listBuilder(jsonObj.optJSONArray("items")));
						msg.what = 1;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 0;
					}
				} else if (jsonObj.optInt("code", -1) == 10000) {
					msg.what = 1;
					if (pagenumber == 1) {
						listComplainBean.clear();
					}
					UIHelper.ToastMessage(getApplicationContext(), getString(R.string.no_return_data), Toast.LENGTH_SHORT);
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
				// Once switched to BOTH here, the mode is never set back to PULL_FROM_START, even
				// when a later page 1 brings back 5 rows or fewer.
				if (listComplainBean.size() > 5) {
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
		};
	}

	/**
	 * 更新界面
	 */
	protected void updateView() {
		// The adapter keeps a reference to listComplainBean, which is only changed in place.
		if (mAdapter == null) {
			mAdapter = new FeedbackAdapter(this, listComplainBean);
			actualListView.setAdapter(mAdapter);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 标签点击事件
	 */
	class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Tapping the current tab skips the animation but still reloads page 1 of that tab.
			if (v.getId() == R.id.tv_notic1) {
				if (!isleft) {
					// With setFillAfter the line stays where the animation ends, so moving back to
					// the first tab runs from width / 2 to 0, the reverse of the move below.
					TranslateAnimation animation = new TranslateAnimation(width / 2, 0, 0, 0);
					animation.setDuration(500);
					animation.setFillAfter(true);
					redline.startAnimation(animation);
					isleft = true;
				}
				// tag is set before getComplaint so that the request carries the new tab's
				// reply_type.
				tag = 0;
			} else if (v.getId() == R.id.tv_notic2) {
				if (isleft) {
					TranslateAnimation animation = new TranslateAnimation(0, width / 2, 0, 0);
					animation.setDuration(500);
					animation.setFillAfter(true);
					redline.startAnimation(animation);
					isleft = false;
				}
				tag = 1;
			}
			pagenumber = 1;
			if (pdDialog == null)
				pdDialog = UIHelper.showProgressDialog(ComplaintActivity.this);
			getComplaint();
		}
	}

	/**
	 * ListView条目点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull-to-refresh header takes position 0.
		ComplainBean bean = listComplainBean.get(position - 1);
		// The detail screen gets the same type, which tells feedback from complaints, and the
		// tapped bean as an extra.
		Intent intent = new Intent(ComplaintActivity.this, FeedbackDetailsActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("bean", bean);
		startActivity(intent);
		// Replaces the default screen transition with the app's in and out animations.
		overridePendingTransition(R.anim.in, R.anim.out);
	}

}
