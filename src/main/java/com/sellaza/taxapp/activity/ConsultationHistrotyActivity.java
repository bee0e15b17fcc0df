/*
 * Shows the signed-in user's consultation history as a paged pull-to-refresh list with two tabs,
 * whose index (`tag`, 0 or 1) is sent to the server as "isreply". Tab clicks and onResume reset to
 * page 1 and call getConsultation, which shows a progress dialog; pulls call
 * getConsultationNoDialog instead. Both post to consult_list, and delete posts to consult_end. All
 * of them share one success listener and one error listener, which read the `request` field to
 * tell the reply types apart. Results go through mHandler, which ends the refresh animation and
 * redraws the list. Tapping a row opens ChatHistoryActivity with that row's bean.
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
import com.sellaza.taxapp.adapter.ConsultationHisAdapter;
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
 * 
 * @类说明  纳税咨询历史记录
 */
public class ConsultationHistrotyActivity extends BaseActivity  implements View.OnClickListener, IListItemButtonClick, AdapterView.OnItemClickListener{

	private Context context;
	private Activity acivity;
	private EtaxApplication app;
	private SharedPreferencesUtils spUtils;
	private TextView title;
	private String access_token;
	private String user_id;
	private RelativeLayout rl_new,rl_old;
	private TextView tv_number1,tv_number2;
	private ImageView back;
	private ImageView redline;
	/**
	 * True while the red underline sits under rl_new; MyClick uses it to decide whether a tab
	 * click must animate the line across.
	 */
	private Boolean isleft=true;
	private int width;
	/**
	 * One-based page index. It is reset to 1 by onResume, tab clicks, header pulls and a
	 * successful delete; a page-1 success replaces the list instead of appending.
	 */
	protected int pagenumber=1;
	/**
	 * 1 for a list fetch, 2 for delete. The listeners read whatever value the most recently issued
	 * call left here.
	 */
	private int request;
	protected PopupWindow popupWindow; 
	private PullToRefreshListView mPullRefreshListView;
	private ProgressDialog pdDialog;
	private ListView actualListView;
	private ConsultationHisAdapter mAdapter;
	private ArrayList<ConsultBean> list=new ArrayList<ConsultBean>();
	/**
	 * Backing list handed to the adapter in updateView; it is cleared and refilled in place, never
	 * replaced, so the adapter keeps seeing the same instance.
	 */
	private ArrayList<ConsultBean> listConsultation=new ArrayList<ConsultBean>();
	/**
	 * 0 when rl_new is selected, 1 for rl_old; sent as the "isreply" parameter.
	 */
	private int tag=0;
	private int pagesize=10;
	private String taxstation_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultation);
		initView();
	}
	public void initView() {
		context = this;
		acivity =(Activity) context;
		app = (EtaxApplication) getApplication();
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		access_token = spUtils.getString("access_token");
		user_id = spUtils.getString("user_id");
		taxstation_id = spUtils.getString("taxstation_id");
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		Display display = wm.getDefaultDisplay(); 
		// Used both to size the underline to half the screen and as the animation offset; on a
		// 1080-pixel-wide display the line is 540 wide and slides 540 pixels.
		width = display.getWidth();
		
		title=(TextView) findViewById(R.id.main_head_title);
		title.setText("历史记录");
		title.setVisibility(View.VISIBLE);
		
		rl_new=(RelativeLayout) findViewById(R.id.rl_new);
		rl_old=(RelativeLayout) findViewById(R.id.rl_old);
		tv_number1=(TextView) findViewById(R.id.tv_number1);
		tv_number2=(TextView) findViewById(R.id.tv_number2);
		redline=(ImageView) findViewById(R.id.red_line);
		
		back=(ImageView) findViewById(R.id.main_head_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConsultationHistrotyActivity.this.finishActivity(); 
			}
		});
		
		// Zero margins and half the screen width make the underline cover exactly one tab at the
		// left.
		ViewGroup.MarginLayoutParams margin=new ViewGroup.MarginLayoutParams(redline.getLayoutParams());
		margin.setMargins(0, 0, 0, 0);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin);
		layoutParams.width=width/2;
		redline.setLayoutParams(layoutParams);
		rl_new.setOnClickListener(new MyClick());
		rl_old.setOnClickListener(new MyClick());
		
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		// Only the header pull works at first; footer paging is switched on in the success
		// listener once more than five items are loaded.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A header pull reloads page 1; a footer pull asks for the next page, which the
				// error listener steps back on failure.
				if (refreshView.isHeaderShown()) {
					pagenumber = 1;
					getConsultationNoDialog();
				} else if(refreshView.isFooterShown()){
					pagenumber++;
					getConsultationNoDialog();
				}
			}
		});
	}
	
	protected void getConsultation() {
		// A dialog is shown only if none is already open. getConsultationNoDialog skips it because the
		// pull-to-refresh header is already showing progress.
		if (pdDialog == null) {
			pdDialog = UIHelper.showProgressDialog(this);
		}
		request = 1;
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", access_token);
		map.put("user_id", user_id);
		map.put("isreply",String.valueOf(tag));
		map.put("pagesize", String.valueOf(pagesize));
		map.put("pagenumber", String.valueOf(pagenumber));
		map.put("taxstation_id", taxstation_id);
		map.put("is_reply", "1");
		EtaxJsonRequest request = EtaxJsonRequest
				.postRequest(URLs.getURL(app.getDomain(),
						"/v2/console/consult_list"),
						requestSuccessListener(), requestErrorListener(), map);
		RequestManager.addRequest(request);
	}
	protected void getConsultationNoDialog() {
		
		request = 1;
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", access_token);
		map.put("user_id", user_id);
		map.put("isreply",String.valueOf(tag));
		map.put("pagesize", String.valueOf(pagesize));
		map.put("pagenumber", String.valueOf(pagenumber));
		map.put("taxstation_id", taxstation_id);
		map.put("is_reply", "1");
		EtaxJsonRequest request = EtaxJsonRequest
				.postRequest(URLs.getURL(app.getDomain(),
						"/v2/console/consult_list"),
						requestSuccessListener(), requestErrorListener(), map);
		RequestManager.addRequest(request);
	}
	
	/**
	 * Ends a consultation through consult_end; on success the listener resets to page 1 and
	 * reloads with a dialog.
	 */
	protected void delete(ConsultBean bean) {
		request = 2;
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", access_token);
		map.put("user_id", user_id);
		map.put("consult_id", bean.getConsult_id());
		EtaxJsonRequest request = EtaxJsonRequest
				.postRequest(URLs.getURL(app.getDomain(),
						"/v2/console/consult_end"),
						requestSuccessListener(), requestErrorListener(), map);
		RequestManager.addRequest(request);
	}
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
				Message msg=new Message();
				msg.what=0;
				mHandler.sendMessage(msg);
				UIHelper.noNetworkTip(ConsultationHistrotyActivity.this, error);
			}
		};
	}

	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				pdDialog = null;
				Message msg=new Message();
				// Code 0 for a list fetch: page 1 replaces the contents and later pages append, so
				// a second page of 10 items takes the list from 10 to 20.
				if (jsonObj.optInt("code", -1) == 0&&request==1) {
					if(pagenumber==1){
						listConsultation.clear();
					}
					ConsultBeanParser parser = new ConsultBeanParser();
					try {
						List<ConsultBean> listBuilder = parser.listBuilder(jsonObj.optJSONArray("items"));
						listConsultation.addAll(listBuilder);
					} catch (Exception e) {
						e.printStackTrace();
						msg.what=0;
					}
					msg.what=1;
				} else if(jsonObj.optInt("code", -1) == 0&&request==2) {
					pagenumber = 1;
					getConsultation();
				} else if (jsonObj.optInt("code", -1) == 10000) {
					msg.what=1;
					if(pagenumber==1){
						listConsultation.clear();
					}
					UIHelper.ToastMessage(getApplicationContext(), getString(R.string.no_return_data),
							Toast.LENGTH_SHORT);
				} else {
					msg.what=0;
				}
				mHandler.sendMessage(msg);
				// Once more than five items are loaded (six, say), pulling from the end is enabled
				// as well; nothing switches it back to header-only.
				if(listConsultation.size()>5){
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
		};
	}
	/**
	 * Every reply path ends here, so the refresh indicator always stops; the list is redrawn only
	 * when what is 1.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			mPullRefreshListView.onRefreshComplete();
			if(msg.what==1){
				updateView();
			}
		};
	};
	/**
	 * 请求结果返回后刷新列表
	 */
	protected void updateView() {
		// The adapter is created once, around listConsultation; later calls only notify it of
		// changes.
		if (mAdapter == null) {
			mAdapter = new ConsultationHisAdapter(this, listConsultation,this, app.getDomain());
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
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context, ChatHistoryActivity.class);
		// The pull-to-refresh list's positions are offset by one, so the first data row arrives as
		// position 1 and maps to index 0.
		ConsultBean  bean = listConsultation.get(position - 1);
		intent.putExtra("bean", bean);
		acivity.startActivity(intent);
		acivity.overridePendingTransition(R.anim.in,  R.anim.out);
	}
	/**
	 * Switches tabs. The underline animates only when the side changes, but every click, including
	 * one on the current tab, reloads page 1 for that tab.
	 */
	class MyClick  implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.rl_new){
				
				if(!isleft)
				{
					// fillAfter keeps the line where the animation ends, because its layout
					// position is never changed.
					TranslateAnimation animation = new TranslateAnimation(width/2, 0, 0, 0);
					animation.setDuration(500);
					animation.setFillAfter(true);
					redline.startAnimation(animation);
					isleft=true;
				}
				tag=0;
				pagenumber = 1;
				getConsultation();
			}else if(v.getId()==R.id.rl_old){
				if(isleft)
				{
					TranslateAnimation animation = new TranslateAnimation(0, width/2, 0, 0);
					animation.setDuration(500);
					animation.setFillAfter(true);
					redline.startAnimation(animation);
					isleft=false;
				}
				tag=1;
				pagenumber = 1;
				getConsultation();
			}
		}
	}
	@Override
	protected void onResume() {
		// Runs after onCreate and on each return, for example from ChatHistoryActivity, so the
		// list is always refetched from page 1.
		pagenumber = 1;
		getConsultation();
		super.onResume();
	}
}
