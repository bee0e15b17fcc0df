/*
 * Shows a paged list of approval records fetched from the server, filtered by one of three status
 * tabs and an optional keyword passed in by the launching screen. Tab clicks, pull-down, pull-up
 * and each resume all reset or advance the shared pagenumber and post the same form request.
 * Results pass through the success or error listener into mHandler, which ends the refresh gesture
 * and, on success, redraws the list from listAudit. Tapping a row opens the detail screen with
 * that record and the current tab's status.
 */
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.adapter.ApprovalAdapter;
import com.sellaza.taxapp.bean.ApprovalBean;
import com.sellaza.taxapp.bean.parser.ApprovalBeanParser;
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
 * 审批列表
 *
 */
public class ApprovalActivity extends BaseActivity implements View.OnClickListener {

	private EtaxApplication app;
	private ApprovalAdapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private SharedPreferencesUtils shareUtil;
	private String access_token;
	private String taxstation_id;
	private String user_id;
	/**
	 * Search keyword read from the launching Intent, sent as key_word on every list request.
	 */
	private String key;
	private RelativeLayout rl_title1, rl_title2, rl_title3;
	/**
	 * The one list the adapter is built on, so page 1 results replace its contents and later pages
	 * append to it rather than swapping in a new list.
	 */
	private List<ApprovalBean> listAudit = new ArrayList<ApprovalBean>();
	private ProgressDialog pdDialog;
	private int pagenumber = 1;// 记录当前页
	private int pagesize = 10;// 每页条数
	/**
	 * Screen width in pixels, used to size the red tab underline to a third and to compute its
	 * slide offsets.
	 */
	private int width;
	private int position = 1; // 当前标签 1 2 3，审批状态为 position - 1
	private ImageView main_head_left, redline;
	private TextView main_head_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approval);

		// May be null when the launcher passes no "key" extra, and it is put into the request map
		// as it is.
		key = getIntent().getStringExtra("key");

		initView();

	}

	private void initView() {
		app = (EtaxApplication) getApplication();
		shareUtil = SharedPreferencesUtils.getSharedPreferencesUtil(this);
		access_token = shareUtil.getString("access_token");
		taxstation_id = shareUtil.getString("taxstation_id");
		user_id = shareUtil.getString("user_id");
		main_head_title = (TextView) findViewById(R.id.main_head_title);
		main_head_left = (ImageView) findViewById(R.id.main_head_left);
		rl_title1 = (RelativeLayout) findViewById(R.id.rl_title1);
		rl_title2 = (RelativeLayout) findViewById(R.id.rl_title2);
		rl_title3 = (RelativeLayout) findViewById(R.id.rl_title3);
		redline = (ImageView) findViewById(R.id.red_line);

		//init listener
		main_head_left.setVisibility(View.VISIBLE);
		main_head_left.setOnClickListener(this);

		main_head_title.setText("审批");
		// All three tabs share one listener type, which tells them apart by view id.
		rl_title1.setOnClickListener(new MyClick());
		rl_title2.setOnClickListener(new MyClick());
		rl_title3.setOnClickListener(new MyClick());

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// 下拉刷新
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		actualListView = mPullRefreshListView.getRefreshableView();
		// The inner ListView, which gets the adapter and the item click handler in updateView.
		registerForContextMenu(actualListView);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 1; pull-up from the footer loads the next page, which
				// is only possible once the success listener has switched the mode to BOTH.
				if (refreshView.isHeaderShown()) {

					pagenumber = 1;
					getApprovalNoDialog();
				} else if (refreshView.isFooterShown()) {
					pagenumber++;
					getApprovalNoDialog();

				}
			}
		});

		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(redline.getLayoutParams());
		margin.setMargins(0, 0, 0, 0);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin);
		// The underline spans one tab, so with a width of 1080 it is 360 pixels wide.
		layoutParams.width = width / 3;
		redline.setLayoutParams(layoutParams);

	}

	/**
	 * Sends the same request as getApproval but shows no progress dialog, because the pull gesture
	 * already shows its own indicator.
	 */
	protected void getApprovalNoDialog() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", access_token);
		map.put("taxstation_id", taxstation_id);
		map.put("user_id", user_id);
		map.put("pagesize", String.valueOf(pagesize));
		map.put("pagenumber", String.valueOf(pagenumber));
		// Status filter taken from the tab: tab 1 sends 0, tab 2 sends 1, tab 3 sends 2.
		map.put("shzt", String.valueOf(position - 1));
		map.put("key_word", key);

		EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/console/audit_list"),
				requestSuccessListener(), requestErrorListener(), map);
		RequestManager.addRequest(request);
	}

	/**
	 * 获取审批列表
	 */
	protected void getApproval() {
		// Reuses a dialog that is already showing, so quick repeated tab clicks open only one; the
		// listeners dismiss it and null it.
		if (pdDialog == null) {
			pdDialog = UIHelper.showProgressDialog(this);
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", access_token);
		map.put("taxstation_id", taxstation_id);
		map.put("user_id", user_id);
		map.put("pagesize", String.valueOf(pagesize));
		map.put("pagenumber", String.valueOf(pagenumber));
		map.put("shzt", String.valueOf(position - 1));
		map.put("key_word", key);

		EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/console/audit_list"),
				requestSuccessListener(), requestErrorListener(), map);
		RequestManager.addRequest(request);
	}

	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				pdDialog = null;

				Message msg = new Message();

				// A first-page response replaces the list, so old rows from another tab or an
				// earlier load are dropped before anything is added.
				if (pagenumber == 1) {
					listAudit.clear();
				}

				// 解析返回值
				if (jsonObj.optInt("code", -1) == 0) {
					// On code 0, the parsed "items" array is appended to listAudit, and message 1
					// triggers a redraw.
					ApprovalBeanParser abParser = new ApprovalBeanParser();
					try {
						List<ApprovalBean> infos = abParser.listBuilder(jsonObj.optJSONArray("items"));
						listAudit.addAll(infos);
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 0;
					}
					msg.what = 1;
				} else if (jsonObj.optInt("code", -1) == 10000) {
					// Code 10000 is treated as success with nothing to add, so the list is still
					// redrawn (empty on page 1) and a no-data toast is shown.
					msg.what = 1;
					if (pagenumber == 1) {
						listAudit.clear();
					}
					UIHelper.ToastMessage(ApprovalActivity.this, getString(R.string.no_return_data),
							Toast.LENGTH_SHORT);
				} else {
					msg.what = 0;
				}

				// The UI update is posted through mHandler instead of being done inline, so the
				// list is redrawn in the handler's message turn.
				mHandler.sendMessage(msg);

				// Pull-up paging is enabled only once there is at least one row, and nothing shown
				// sets the mode back, so it stays on for later tabs.
				if (listAudit.size() > 0) {
					mPullRefreshListView.setMode(Mode.BOTH);
				}
			}
		};
	}

	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc", "error");
				UIHelper.dissmissProgressDialog(pdDialog);
				pdDialog = null;
				// A failed pull-up asks for the same page again on the next pull.
				if (pagenumber > 1) {
					pagenumber--;
				}
				// Message 0 only ends the refresh gesture and keeps the rows already shown.
				mHandler.sendEmptyMessage(0);

				UIHelper.noNetworkTip(ApprovalActivity.this, error);
			}
		};
	}

	/**
	 * Every message ends the pull gesture; only what == 1 rebuilds the list view.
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
	public void onClick(View v) {
		finishActivity();
	}

	protected void updateView() {
		UIHelper.dissmissProgressDialog(pdDialog);
		mPullRefreshListView.onRefreshComplete();
		// The adapter is created once over listAudit, and later calls only notify it because that
		// same list object was changed in place.
		if (null == mAdapter) {
			mAdapter = new ApprovalAdapter(this, listAudit);

			actualListView.setAdapter(mAdapter);
		}
		// A new click listener is set on each redraw, replacing the previous one.
		actualListView.setOnItemClickListener(new OnItemClick());
		mAdapter.notifyDataSetChanged();

	}

	@Override
	protected void onResume() {

		// Each time the screen resumes, including the first start and each return from the detail
		// screen, the current tab reloads from page 1.
		pagenumber = 1;
		getApproval();

		super.onResume();
	}

	class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each branch slides the underline from the current tab's offset to the target's, with
			// multiples of width/3 as offsets. For example, with a width of 1080, going from tab 3
			// to tab 1 animates from 720 to 0.
			if (v.getId() == R.id.rl_title1) {
				if (position == 3) {
					TranslateAnimation animation = new TranslateAnimation(width * 2 / 3, 0, 0, 0);
					animation.setDuration(500);
					animation.setFillAfter(true);
					redline.startAnimation(animation);
					position = 1;
				} else if (position == 2) {
					TranslateAnimation animation = new TranslateAnimation(width / 3, 0, 0, 0);
					animation.setDuration(500);
					animation.setFillAfter(true);
					redline.startAnimation(animation);
					position = 1;

				}
				// Clicking the tab that is already selected plays no animation and leaves position
				// unchanged, but still reloads page 1.
				pagenumber = 1;
				getApproval();

			} else if (v.getId() == R.id.rl_title2) {
				if (position == 1) {
					TranslateAnimation animation = new TranslateAnimation(0, width / 3, 0, 0);
					animation.setDuration(500);
					animation.setFillAfter(true);
					redline.startAnimation(animation);
					position = 2;

				} else if (position == 3) {
					TranslateAnimation animation = new TranslateAnimation(width * 2 / 3, width / 3, 0, 0);
					animation.setDuration(500);
					animation.setFillAfter(true);
					redline.startAnimation(animation);
					position = 2;
				}

				pagenumber = 1;
				getApproval();

			} else if (v.getId() == R.id.rl_title3) {
				if (position == 1) {
					TranslateAnimation animation = new TranslateAnimation(0, width * 2 / 3, 0, 0);
					animation.setDuration(500);
					animation.setFillAfter(true);
					redline.startAnimation(animation);
					position = 3;
				} else if (position == 2) {
					TranslateAnimation animation = new TranslateAnimation(width / 3, width * 2 / 3, 0, 0);
					animation.setDuration(500);
					animation.setFillAfter(true);
					redline.startAnimation(animation);
					position = 3;

				}

				pagenumber = 1;
				getApproval();
			}
		}
	}

	class OnItemClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int data_position, long id) {
			// List row n maps to listAudit index n - 1, so the row at position 1 opens element 0.
			ApprovalBean info = listAudit.get(data_position - 1);
			// Stamps the record with the current tab's status value, the same position - 1 sent as
			// shzt, before it is handed to the detail screen.
			info.setType(String.valueOf(position - 1));
			Intent i = new Intent(getApplicationContext(), ApprovalDetailActivity.class);
			i.putExtra("bean", info);
			startActivity(i);
			overridePendingTransition(R.anim.in, R.anim.out);
		}

	}
}
