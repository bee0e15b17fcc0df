/*
 * Shows a paged list of consultations in two tabs. Tapping a row opens a chat screen, and a header
 * link opens a history screen. Loading starts in onResume, which resets to page 1 and posts a list
 * request. The tab buttons and pull-to-refresh gestures set tag and pagenumber and post the same
 * request. The Volley listeners parse the JSON into listConsultation and post a message to
 * mHandler, which ends the refresh and notifies the adapter. Because request is a field, a
 * listener reads the value set by the most recent send, not its own.
 */
package com.sellaza.taxapp.activity;

import android.app.Activity;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.IListItemButtonClick;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.adapter.ConsultationAdapter;
import com.sellaza.taxapp.bean.ConsultBean;
import com.sellaza.taxapp.bean.parser.ConsultBeanParser;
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
 * 功能：咨询
 */
public class ConsultationActivity extends BaseActivity implements View.OnClickListener,
		IListItemButtonClick, AdapterView.OnItemClickListener {
	private Context context;
	private Activity acivity;
	private SharedPreferencesUtils spUtils;
	private EtaxApplication app;
	/**
	 * Read once in initView from shared preferences and sent with every request; key comes from
	 * the starting intent's "key" extra and is sent as key_word.
	 */
	private String access_token, user_id, taxstation_id;
	private String key;

	private TextView title, tv_history;
	private TextView tv_number1, tv_number2;
	private RelativeLayout rl_new, rl_old;

	/**
	 * True while the red underline sits under the left tab; the tab clicks read it so the line
	 * slides only when the selected side changes.
	 */
	private Boolean isleft = true;
	private ImageView redline, back;
	/**
	 * Screen width in pixels at creation; half of it is both the underline's width and the
	 * distance it slides.
	 */
	private int width;
	/**
	 * Page to fetch, starting at 1; a header pull or tab click resets it, a footer pull adds one,
	 * and a failed list request takes that one back.
	 */
	protected int pagenumber = 1;

	protected PopupWindow popupWindow;

	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private ArrayList<ConsultBean> list = new ArrayList<ConsultBean>();
	private ArrayList<ConsultBean> listConsultation = new ArrayList<ConsultBean>();
	/**
	 * Tab selector: 0 after rl_new is clicked, 1 after rl_old; sent as the isreply parameter.
	 */
	private int tag = 0;

	private ConsultationAdapter mAdapter;

	/**
	 * Rows per page sent with each list request.
	 */
	private int pagesize = 10;
	/**
	 * Null whenever no dialog is showing; both listeners dismiss it and reset it to null so the
	 * next getConsultation opens a fresh one.
	 */
	private ProgressDialog pdDialog;
	private int request;// 1---获取列表 2----删除咨询

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultation);
		initView();
	}

	/**
	 * Sets up views and listeners only; nothing is fetched here, since onResume, which follows
	 * onCreate, does the first load.
	 */
	public void initView() {
		context = this;
		acivity = (Activity) context;
		app = (EtaxApplication) getApplication();
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());

		access_token = spUtils.getString("access_token");
		user_id = spUtils.getString("user_id");
		taxstation_id = spUtils.getString("taxstation_id");
		key = getIntent().getStringExtra("key");
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		title = (TextView) findViewById(R.id.main_head_title);
		tv_history = (TextView) findViewById(R.id.tv_right);

		title.setText("咨询");
		tv_history.setText("历史记录");
		title.setVisibility(View.VISIBLE);
		tv_history.setVisibility(View.VISIBLE);

		rl_new = (RelativeLayout) findViewById(R.id.rl_new);
		rl_old = (RelativeLayout) findViewById(R.id.rl_old);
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

		// The underline takes half the screen width with no margins, so it covers exactly one of
		// the two tabs.
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(redline.getLayoutParams());
		margin.setMargins(0, 0, 0, 0);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin);
		layoutParams.width = width / 2;
		redline.setLayoutParams(layoutParams);
		rl_new.setOnClickListener(new MyClick());
		rl_old.setOnClickListener(new MyClick());
		tv_history.setOnClickListener(new MyClick());

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pull-down is allowed at first; the success listener switches to BOTH once more than
		// five rows are loaded, which enables the footer pull that fetches the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A header pull reloads from page 1 without a dialog; a footer pull asks
						// for the following page, e.g. page 2 while page 1 is shown.
						if (refreshView.isHeaderShown()) {
							pagenumber = 1;
							getConsultationNoDialog();
						} else if (refreshView.isFooterShown()) {
							pagenumber = pagenumber + 1;
							getConsultationNoDialog();
						}
					}
				});
	}

	/**
	 * Posts the list request with a progress dialog, opening one only if none is showing.
	 * Assigning request here reaches the field, because the local of the same name is declared
	 * only further down.
	 */
	protected void getConsultation() {
		if (pdDialog == null) {
			pdDialog = UIHelper.showProgressDialog(this);
		}
		request = 1;
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", access_token);
		map.put("user_id", user_id);
		// isreply follows the selected tab, while is_reply is always "0".
		map.put("isreply", String.valueOf(tag));
		map.put("pagesize", String.valueOf(pagesize));
		map.put("pagenumber", String.valueOf(pagenumber));
		map.put("taxstation_id", taxstation_id);
		map.put("is_reply", "0");
		map.put("key_word", key);
		// The success listener is built at this point, so it captures the tag and pagenumber
		// current when the request is sent.
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(
				app.getDomain(), "/v2/console/consult_list"), requestSuccessListener(),
				requestErrorListener(), map);
		RequestManager.addRequest(request);
	}

	/**
	 * Same list request as getConsultation but without a dialog, used by the pull gestures, whose
	 * own indicator shows progress.
	 */
	protected void getConsultationNoDialog() {
		request = 1;
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", access_token);
		map.put("user_id", user_id);
		map.put("isreply", String.valueOf(tag));
		map.put("pagesize", String.valueOf(pagesize));
		map.put("pagenumber", String.valueOf(pagenumber));
		map.put("taxstation_id", taxstation_id);
		map.put("is_reply", "0");
		map.put("key_word", key);
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(
				app.getDomain(), "/v2/console/consult_list"), requestSuccessListener(),
				requestErrorListener(), map);
		RequestManager.addRequest(request);
	}

	/**
	 * Ends a consultation on the server; on success the listener reloads page 1 of the list.
	 */
	protected void delete(ConsultBean bean) {
		request = 2;
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", access_token);
		map.put("user_id", user_id);
		map.put("consult_id", bean.getConsult_id());
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(
				app.getDomain(), "/v2/console/consult_end"), requestSuccessListener(),
				requestErrorListener(), map);
		RequestManager.addRequest(request);
	}

	/**
	 * Error path for both list and delete requests: it dismisses the dialog, sends what=0 so
	 * mHandler only stops the refresh indicator, and shows a network tip.
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc", "error");
				UIHelper.dissmissProgressDialog(pdDialog);
				pdDialog = null;
				// A failed footer pull asks for the same page again on the next pull.
				if (request == 1 && pagenumber > 1) {
					pagenumber--;
				}
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
				UIHelper.noNetworkTip(ConsultationActivity.this, error);
			}
		};
	}

	private Response.Listener<JSONObject> requestSuccessListener() {
		// The tab and page asked for: an answer for a tab or page left since is dropped, and the
		// later request's answer ends the dialog and the refresh.
		final int forTag = tag, forPage = pagenumber;
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObj) {
				// Example: on tab 0 a footer pull sends page 2; a header pull then resets
				// pagenumber to 1, so when the page 2 answer arrives its forPage of 2 no longer
				// matches and it is ignored.
				if (forTag != tag || forPage != pagenumber) {
					return;
				}
				UIHelper.dissmissProgressDialog(pdDialog);
				pdDialog = null;
				Message msg = new Message();
				// Code 0 after a list request: for page 1 the new rows replace the old ones, and
				// later pages are appended; what=1 makes mHandler refresh the adapter.
				if (jsonObj.optInt("code", -1) == 0 && request == 1) {
					if (pagenumber == 1)
						listConsultation.clear();
					ConsultBeanParser parser = new ConsultBeanParser();
					List<ConsultBean> listBuilder;
					try {
						listBuilder = parser.listBuilder(jsonObj
								.optJSONArray("items"));
						listConsultation.addAll(listBuilder);
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 0;
					}
					msg.what = 1;
				} else if (jsonObj.optInt("code", -1) == 0 && request == 2) {
					pagenumber = 1;
					getConsultation();
				} else if (jsonObj.optInt("code", -1) == 10000) {
					msg.what = 1;
					if (pagenumber == 1)
						listConsultation.clear();
					UIHelper.ToastMessage(getApplicationContext(),
							getString(R.string.no_return_data),
							Toast.LENGTH_SHORT);
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
				// The mode only ever widens to BOTH and is never set back here. Example: six
				// loaded rows turn on footer paging, five do not.
				if (listConsultation.size() > 5) {
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
		};
	}

	/**
	 * Receives the listeners' messages; every message ends the pull refresh, and only what=1
	 * redraws the list.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mPullRefreshListView.onRefreshComplete();
			if (msg.what == 1) {
				updateView();
			}
		}
	};

	/**
	 * The adapter is created once around listConsultation itself, so that list must be changed in
	 * place (clear, addAll) for notifyDataSetChanged to show new rows.
	 */
	protected void updateView() {
		if (mAdapter == null) {
			mAdapter = new ConsultationAdapter(this, listConsultation, this,
					app.getDomain());
			actualListView.setAdapter(mAdapter);
		}

		actualListView.setOnItemClickListener(this);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onListBtnClick(View item, String tag, int position, int index) {
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Handles the two tabs and the history link; a tab click slides the underline only when the
	 * side changes, then loads page 1 of that tab.
	 */
	class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.rl_new) {
				if (!isleft) {
					// Slides the line from width/2 back to 0; setFillAfter keeps it at the end
					// point after the animation.
					TranslateAnimation animation = new TranslateAnimation(
							width / 2, 0, 0, 0);
					animation.setDuration(500);
					animation.setFillAfter(true);
					redline.startAnimation(animation);
					isleft = true;
				}
				// Clicking the tab that is already selected still reloads page 1.
				tag = 0;
				pagenumber = 1;
			    getConsultation();

			} else if (v.getId() == R.id.rl_old) {
				if (isleft) {
					TranslateAnimation animation = new TranslateAnimation(0,
							width / 2, 0, 0);
					animation.setDuration(500);
					animation.setFillAfter(true);
					redline.startAnimation(animation);
					isleft = false;
				}
				tag = 1;
				pagenumber = 1;
			    getConsultation(); 
			} else if (v.getId() == R.id.tv_right) {
				Intent intent = new Intent(context,
						ConsultationHistrotyActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context, ChatOnlineActivity.class);
		// List positions are offset by one from listConsultation, so a tap at position 1 opens
		// item 0.
		ConsultBean bean = listConsultation.get(position - 1);
		intent.putExtra("bean", bean);
		acivity.startActivity(intent);
		acivity.overridePendingTransition(R.anim.in, R.anim.out);
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, e.g. back from the chat or history, so the list is
		// reloaded from page 1 with a dialog each time.
		pagenumber=1;
		getConsultation();
		super.onResume();
	}
}
