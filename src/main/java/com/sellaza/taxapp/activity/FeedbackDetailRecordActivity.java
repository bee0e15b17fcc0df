package com.sellaza.taxapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.sellaza.taxapp.bean.FeedbackBean;
import com.sellaza.taxapp.bean.parser.FeedbackBeanParser;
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
 * Feedback record list, switchable between two reply types.
 */
public class FeedbackDetailRecordActivity extends BaseActivity
				implements
				AdapterView.OnItemClickListener {
	private ImageView back;
	private TextView title;
	private TextView tv_notic1,tv_notic2,tv_number1,tv_number2;
	private ImageView redline;
	/**
	 * Tracks which tab the red line is under; the slide animation runs only when this changes, so
	 * tapping the current tab does not move it.
	 */
	private Boolean isleft = true;
	private int width;
	private ArrayList<FeedbackBean> listfeedbackBean = new ArrayList<FeedbackBean>();
	private String taxstation_id,user_id,access_token;
	/**
	 * Sent to the server as reply_type: 0 for the first tab, 1 for the second.
	 */
	private int tag = 0;
	/**
	 * Stays 0 until onResume or a tab tap sets it to 1. Each request's listeners keep the page and
	 * reply type it asked for; a reply whose page or type is no longer the one asked for is dropped.
	 */
	private int pagenumber;
	private int pagesize=10;
	private FeedbackAdapter  mAdapter;
	private SharedPreferencesUtils sharedUtil;
	private ProgressDialog pdDialog;
	private EtaxApplication app;
	private Context context;

	/**
	 * Created on the main thread, so it runs there. Every response, a failed request's included,
	 * ends the pull-to-refresh indicator, and only what == 1 rebinds the list.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			mPullRefreshListView.onRefreshComplete();
			if (msg.what == 1) {
				updateView();
			}
		};
	};
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initView();
		getFeedback();
	}

	public void initView() {

		app = (EtaxApplication) getApplication();

		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Width in pixels. The line width and both animation offsets use width / 2, e.g. a 1080 px
		// screen gives a 540 px line that slides 540 px.
		width = display .getWidth();

		sharedUtil = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		access_token = sharedUtil.getString("access_token");
		taxstation_id = sharedUtil.getString("taxstation_id");
		user_id = sharedUtil.getString("user_id");

		title = (TextView) findViewById(R.id.main_head_title);
		title.setText("\u5efa\u8bae\u53cd\u9988");
		title.setVisibility(View.VISIBLE);

		tv_notic1 = (TextView) findViewById(R.id.tv_notic1);
		tv_notic2 = (TextView) findViewById(R.id.tv_notic2);
		
		tv_number1 = (TextView) findViewById(R.id.tv_number1);
		tv_number2 = (TextView) findViewById(R.id.tv_number2);

		redline = (ImageView) findViewById(R.id.red_line);

		back = (ImageView) findViewById(R.id.main_head_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		// the red indicator line spans half of the screen width
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(redline.getLayoutParams());
		// Zero margins make the line start at the left edge, under the first tab.
		margin.setMargins(0, 0, 0, 0);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin);
		layoutParams.width = width / 2;

		redline.setLayoutParams(layoutParams);

		tv_notic1.setOnClickListener(new MyClick());
		tv_notic2.setOnClickListener(new MyClick());
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// pull-down only until more than one page of items is loaded
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// pull-down reloads the first page, pull-up loads the next one
				if (refreshView.isHeaderShown()) {
					pagenumber = 1;
					getFeedback();
				} else if (refreshView.isFooterShown()) {
					// The page number advances before the request goes out, so the response
					// handler already sees the new page.
					pagenumber++;
					getFeedback();
				}
			}
		});
		actualListView = mPullRefreshListView.getRefreshableView();
		// Need to use the Actual ListView when registering for Context Menu
		registerForContextMenu(actualListView);
		actualListView.setOnItemClickListener(this);

	}

	protected void getFeedback() {
		// pdDialog is overwritten on every call, so the dialog of a request still waiting (onCreate's
		// when onResume asks again) is closed first and the listeners dismiss the one shown now.
		UIHelper.dissmissProgressDialog(pdDialog);
		pdDialog = UIHelper.showProgressDialog(FeedbackDetailRecordActivity.this);

		Map<String, String> map = new HashMap<String, String>();
		map.put("taxstation_id", taxstation_id);
		map.put("user_id", user_id);
		map.put("access_token", access_token);
		map.put("pagesize", String.valueOf(pagesize));
		map.put("pagenumber", String.valueOf(pagenumber));
		map.put("reply_type", String.valueOf(tag));
		// The fixed "2" is sent as tag, separate from the tab value, which goes as reply_type.
		map.put("tag", "2");
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(),"/v2/console/ans_feedback_list"), requestSuccessListener(tag, pagenumber), requestErrorListener(pagenumber), map);
		RequestManager.addRequest(request);
	}
	private Response.ErrorListener requestErrorListener(final int page) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc", "error");
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(FeedbackDetailRecordActivity.this, error);
				// a failed pull-up asks for the same page again on the next one
				if (page > 1 && page == pagenumber) {
					pagenumber--;
				}
				// ends the pull-to-refresh indicator
				mHandler.sendEmptyMessage(0);
			}
		};
	}
	private Response.Listener<JSONObject> requestSuccessListener(final int reply_type, final int page) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				// a late reply for a tab or page left since is dropped
				if (reply_type != tag || page != pagenumber) {
					return;
				}
				UIHelper.dissmissProgressDialog(pdDialog);
				Message msg = new Message();
				// A missing code reads as -1 and is handled as a failure.
				int code = jsonObj.optInt("code", -1);
				if (code==0) {
					// Page 1 replaces the list and later pages append to it.
					if(pagenumber==1){
						listfeedbackBean.clear();
					}
					FeedbackBeanParser parser = new FeedbackBeanParser();
					try {
						List<FeedbackBean> listBuilder = parser.listBuilder(jsonObj.optJSONArray("items"));
						listfeedbackBean.addAll(listBuilder);
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 0;
					}
					msg.what = 1;
					
				} else {
					// Code 10000 shows a no-data toast and empties the list on page 1; other nonzero
					// codes only end the refresh.
					if( code == 10000){
						msg.what = 1;
						if(pagenumber==1){
							listfeedbackBean.clear();
						}
						UIHelper.ToastMessage(getApplicationContext(),getString(R.string.no_return_data), Toast.LENGTH_SHORT);
					}else {
						msg.what = 0;
					}
				}
				// Sent on every reply not dropped above, failures included, so the refresh indicator
				// is always cleared.
				mHandler.sendMessage(msg);
				// More than 5 held items, e.g. a first page of 6 to 10, enables pull-up paging.
				// Nothing shown here sets the mode back to pull-down only.
				if(listfeedbackBean.size()>5){
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
		};
	}
	private void updateView() {
		if (null == mAdapter) {
			// The adapter wraps this exact list instance. Later updates change it in place and
			// only notify, so listfeedbackBean must not be reassigned.
			mAdapter = new FeedbackAdapter(FeedbackDetailRecordActivity.this,listfeedbackBean);
			actualListView.setAdapter(mAdapter);
		}
		actualListView.setOnItemClickListener(FeedbackDetailRecordActivity.this);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(FeedbackDetailRecordActivity.this, FeedbackDetailsActivity.class);
		// the list's refresh header takes position 0
		FeedbackBean bean = listfeedbackBean.get(position-1);
		intent.putExtra("type", "2");
		intent.putExtra("bean", bean);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);
	}
	
	@Override
	protected void onResume() {
		// Coming back to the screen always reloads page 1 of the first reply type, and the red line
		// goes back under the first tab.
		tag = 0;
		pagenumber = 1;
		redline.clearAnimation();
		isleft = true;
		getFeedback();
		super.onResume();
	}

	class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_notic1) {
				if(!isleft){
					// fillAfter only keeps the drawn position; the line's layout position never
					// moves, so each animation starts from the offset that isleft implies.
					TranslateAnimation animation = new TranslateAnimation(width/2, 0, 0, 0);
					animation.setDuration(500);
					animation.setFillAfter(true);
					redline.startAnimation(animation);
					isleft = true;
				}
				// Every tap, even on the tab already selected, reloads page 1 of that reply type.
				tag = 0;
				pagenumber = 1;
				getFeedback();
			} else if (v.getId() == R.id.tv_notic2) {
				if(isleft){
					TranslateAnimation animation = new TranslateAnimation(0, width/2, 0, 0);
					animation.setDuration(500);
					animation.setFillAfter(true);
					redline.startAnimation(animation);
					isleft = false;
				}
				tag = 1;
				pagenumber = 1;
				getFeedback();
			}
		}
	};
}
