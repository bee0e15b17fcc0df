/*
 * Shows the user's notices and meetings as a list that is loaded from the server in pages of 10 by
 * form POST. Pulling down reloads page 1. Pulling up, which is allowed once more than 5 items are
 * held, asks for the next page. Each answer is parsed into listNoticeBean. A Handler message then
 * ends the refresh animation and, on success, redraws the list through an adapter over that same
 * list. The success listener reads pagenumber when the answer arrives, so pagenumber must still
 * hold the page that was asked for; tapping a row opens meeting or message details.
 */
package com.sellaza.taxapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.activity.MeettingDetailsActivity;
import com.sellaza.taxapp.activity.MessageDetailsActivity;
import com.sellaza.taxapp.adapter.NoticeAdapter;
import com.sellaza.taxapp.bean.NoticeBean;
import com.sellaza.taxapp.bean.parser.NoticeBeanParser;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 主页上消息通知界面：收到的通知和会议，点击进入详情。
 */
public class Notice extends Fragment {
	/**
	 * Set to the instance that last ran initView and never cleared here, so it may point at a
	 * fragment whose view is gone.
	 */
	public static Notice notice = null;
	private View mView;
	private Context context;
	private EtaxApplication app;
	private SharedPreferencesUtils spUtils;
	private String access_token, user_id;
	private TextView mHeaderTitle;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private NoticeAdapter mAdapter;
	/**
	 * Filled only by the success listener; row n of the list view shows element n - 1 because of
	 * the pull-to-refresh header.
	 */
	private List<NoticeBean> listNoticeBean = new ArrayList<NoticeBean>();
	/**
	 * Both response listeners dismiss and null it, so refreshView can start a new load after any
	 * answer, good or bad.
	 */
	private ProgressDialog pdDialog;

	// 分页参数
	private int pagesize = 10;
	/**
	 * 1-based page number: a header pull sets it to 1, and a footer pull increments it before the
	 * request is built.
	 */
	private int pagenumber = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept, so initView and its first fetch run once per fragment
		// instance.
		if (mView == null) {
			mView = inflater.inflate(R.layout.main_tab_notice, null);
			initView(mView);
		}
		return mView;
	}

	/**
	 * The token and user id are read from preferences once here and reused for every page, since
	 * onCreateView calls this only once per instance.
	 */
	public void initView(View contentView) {
		notice = this;
		context = getActivity();
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(context);
		app = (EtaxApplication) getActivity().getApplication();
		access_token = spUtils.getString("access_token");
		user_id = spUtils.getString("user_id");
		mHeaderTitle = (TextView) contentView.findViewById(R.id.main_head_title);
		mHeaderTitle.setText("消息通知");

		mPullRefreshListView = (PullToRefreshListView) contentView
				.findViewById(R.id.pull_refresh_list);
		// Pull-from-bottom paging is enabled once more than 5 items are loaded.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(new OnItemClick());
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// The visible loading view tells the two gestures apart: after pages 1 and
						// 2 are loaded, a footer pull asks for page 3, while a header pull goes
						// back to page 1 and later replaces the list.
						if (refreshView.isHeaderShown()) {
							pagenumber = 1;
							getNotice();
						} else if (refreshView.isFooterShown()) {
							pagenumber++;
							getNotice();
						}
					}
				});
		// Initial load of page 1 without a progress dialog.
		getNotice();
	}

	/**
	 * 刷新：重新加载第一页
	 */
	public void refreshView() {
		// A non-null dialog means a request is still running.
		if (pdDialog == null) {
			pdDialog = UIHelper.showProgressDialog(context);
			pagenumber = 1;
			getNotice();
		}
	}

	/**
	 * 请求网络
	 */
	protected void getNotice() {
		// A null token or user id is sent as an empty string, because EtaxJsonRequest.getParams
		// replaces null values.
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", access_token);
		map.put("user_id", user_id);
		map.put("pagesize", String.valueOf(pagesize));
		map.put("pagenumber", String.valueOf(pagenumber));
		map.put("type", "0");
		map.put("key_word", "");
		// The URL is the application's domain followed directly by the path, since URLs.getURL
		// adds nothing between them.
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(
				URLs.getURL(app.getDomain(), "/v2/console/notice_list_mynotice"),
				requestSuccessListener(), requestErrorListener(), map);
		RequestManager.addRequest(request);
	}

	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Message 0 stops the pull animation without redrawing, so the rows already loaded
				// stay on screen.
				UIHelper.dissmissProgressDialog(pdDialog);
				pdDialog = null;
				mHandler.sendEmptyMessage(0);
				UIHelper.noNetworkTip(context, volleyError);
			}
		};
	}

	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				pdDialog = null;
				Message msg = new Message();
				// optInt falls back to -1 when "code" is missing, which lands in the last branch
				// and only stops the refresh.
				if (jsonObj.optInt("code", -1) == 0) {
					// Page 1 replaces the list and later pages append to it.
					if (pagenumber == 1) {
						listNoticeBean.clear();
					}
					NoticeBeanParser parser = new NoticeBeanParser();
					try {
						// If the parser throws, the message becomes 0 and the list view is not
						// redrawn.
						listNoticeBean.addAll(parser.listBuilder(jsonObj.optJSONArray("items")));
						msg.what = 1;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 0;
					}
				} else if (jsonObj.optInt("code", -1) == 10000) {
					msg.what = 0;
					UIHelper.ToastMessage(context, getString(R.string.no_return_data), Toast.LENGTH_SHORT);
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
				// The mode is never set back to PULL_FROM_START here, even when a later reload of
				// page 1 returns 5 items or fewer.
				if (listNoticeBean.size() > 5) {
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
		};
	}

	/**
	 * Every message ends the refresh animation; only what == 1 redraws the list.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mPullRefreshListView.onRefreshComplete();
			if (msg.what == 1) {
				update();
			}
		}
	};

	// 刷新列表显示
	public void update() {
		// The adapter is built once over listNoticeBean, which is only changed in place.
		if (mAdapter == null) {
			// Created on the first successful load only, so no adapter is set while every request
			// fails.
			mAdapter = new NoticeAdapter(context, listNoticeBean, null, app.getDomain());
			actualListView.setAdapter(mAdapter);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * ListView条目点击事件
	 */
	class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The pull-to-refresh header takes position 0.
			NoticeBean bean = listNoticeBean.get(position - 1);
			Intent intent = null;
			// "0" is a meeting; any other type opens the message details.
			if ("0".equals(bean.getType())) {
				intent = new Intent(context, MeettingDetailsActivity.class);
			} else {
				intent = new Intent(context, MessageDetailsActivity.class);
			}
			// putExtra accepts the bean only because NoticeBean is Serializable or Parcelable; the
			// detail screens read it under the key "bean".
			intent.putExtra("bean", bean);
			getActivity().startActivity(intent);
			// Called right after startActivity so that the custom enter and exit animations apply
			// to this transition.
			getActivity().overridePendingTransition(R.anim.in, R.anim.out);
		}
	}
}
