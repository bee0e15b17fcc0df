/*
 * Shows a three-tab address book (own unit, a chosen subordinate unit and the user's groups) where
 * people are ticked and then handed back to the screen that opened it. The intent's "tag" picks
 * the endpoint of the first load and the result code sent back, 4, 5 or 6. NetThread only queues a
 * request through RequestManager. Its success listener parses the reply into one of the static
 * group lists and posts a Message whose what value tells mHandler which tab to rebind on the main
 * thread. The static lists outlive the activity and are cleared only by the finish button, which
 * first gathers every checked person into GroupData and returns it.
 */
package com.sellaza.taxapp.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.adapter.ExpandableSelectXAdapter;
import com.sellaza.taxapp.bean.Bean;
import com.sellaza.taxapp.bean.ChildBean;
import com.sellaza.taxapp.bean.GroupBean;
import com.sellaza.taxapp.bean.OrderBean;
import com.sellaza.taxapp.bean.parser.OrderBeanParser;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.UIHelper;
import com.sellaza.taxapp.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressbookActivity extends BaseActivity {
	private List<Object> objectList = new ArrayList<Object>();
	private List<Object> childList = new ArrayList<Object>();
	private TextView main_head_title, tv_cancel, main_head_right;
	private RelativeLayout rl_search, rl_search1, rl_shuiju;
	private ListView lv_nsr;
	private LinearLayout lin_all;
	private ExpandableListView expandableListView;
	private ImageView iv_benDanWei, iv_xiaJiDanWei, iv_group;
	private int y;
	/**
	 * Static handle to the live instance, reassigned in initView and passed to every adapter built
	 * here.
	 */
	public static AddressbookActivity activity = null;
	private ExpandableSelectXAdapter expandableAdapterX;
	private ExpandableSelectXAdapter expandableAdapterG;
	private ExpandableSelectXAdapter expandableAdapter;
	/**
	 * Own-unit tab data, filled by request 0. Static, so its contents survive into the next
	 * instance unless the finish button clears them.
	 */
	private static List<GroupBean> GroupDataB = new ArrayList<GroupBean>();
	/**
	 * Subordinate-unit tab data, public and static, filled by request 1 once a unit has been
	 * picked in the search dialog.
	 */
	public static List<GroupBean> GroupDataX = new ArrayList<GroupBean>();
	/**
	 * Group tab data, filled by request 2 the first time that tab is opened while the list is
	 * empty.
	 */
	private static List<GroupBean> GroupDataG = new ArrayList<GroupBean>();
	private static List<List<Bean>> ChildrenData;
	/**
	 * Checked people returned to the caller. Cleared in each initView and on each result that
	 * carries an intent; returndata appends to it.
	 */
	private static List<ChildBean> GroupData = new ArrayList<ChildBean>();
	/**
	 * Scratch list into which returndata concatenates all three tabs; cleared by the finish
	 * button.
	 */
	private static List<GroupBean> GroupDataZ = new ArrayList<GroupBean>();
	private static List<Bean> ls_nrs = new ArrayList<Bean>();
	private String tag;
	private String access_token;
	private String taxstation_id;
	private String user_id;
	/**
	 * Holds the type of the last request started. The listener reads its own captured flag
	 * instead.
	 */
	public int requsetFlag;
	private String type;
	private SharedPreferencesUtils spUtils;
	protected ProgressDialog pdDialog;
	/**
	 * Set to 1 by updateViewG so the group reply gets bound; in the shown code it never returns to
	 * 0.
	 */
	protected int requset = 0;
	private EtaxApplication app;
	/**
	 * Sent only with the tag "2" first load; a missing extra becomes the empty string rather than
	 * null.
	 */
	private String cate_id = "";
	private List<OrderBean> orderBeanList = new ArrayList<OrderBean>();// 下级单位列表
	private String result = "";// 选中的下级单位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressbook);
		initView();

	}

	private void initView() {
		activity = this;
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(this);
		Intent intent = this.getIntent();
		// tag must be present, because every later branch calls tag.equals and a missing extra
		// throws a NullPointerException. The values "0", "1" and "2" pick the result code and the
		// returned extras.
		tag = intent.getStringExtra("tag");
		app = (EtaxApplication) getApplication();
		// Emptied here because GroupData is static and may still hold the previous run's picks.
		GroupData.clear();
		access_token = spUtils.getString("access_token");
		taxstation_id = spUtils.getString("taxstation_id");
		user_id = spUtils.getString("user_id");
		main_head_title = (TextView) findViewById(R.id.main_head_title);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		main_head_right = (TextView) findViewById(R.id.main_head_right);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		rl_search1 = (RelativeLayout) findViewById(R.id.rl_search1);
		rl_shuiju = (RelativeLayout) findViewById(R.id.rl_shuiju);
		lv_nsr = (ListView) findViewById(R.id.lv_nsr);
		lin_all = (LinearLayout) findViewById(R.id.lin_all);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		LinearLayout linear_benDanWei = (LinearLayout) findViewById(R.id.linear_benDanWei);
		LinearLayout linear_xiaJiDanWei = (LinearLayout) findViewById(R.id.linear_xiaJiDanWei);
		LinearLayout linear_group = (LinearLayout) findViewById(R.id.linear_group);
		iv_benDanWei = (ImageView) findViewById(R.id.iv_benDanWei);
		iv_xiaJiDanWei = (ImageView) findViewById(R.id.iv_xiaJiDanWei);
		iv_group = (ImageView) findViewById(R.id.iv_group);

		linear_benDanWei.setOnClickListener(new Click());
		linear_xiaJiDanWei.setOnClickListener(new Click());
		linear_group.setOnClickListener(new Click());
		rl_search.setOnClickListener(new Click());
		rl_search1.setOnClickListener(new Click());
		tv_cancel.setOnClickListener(new Click());
		tv_cancel.setVisibility(View.VISIBLE);
		main_head_right.setOnClickListener(new Click());
		main_head_right.setVisibility(View.VISIBLE);
		main_head_title.setText("税务局");
		if (tag.equals("0") || tag.equals("1")) {
			// People already chosen by the caller. This may be null if the extra is absent, which
			// mHandler checks. They are merged into the own-unit tab once request 0 returns.
			preselectedList = (ArrayList<ChildBean>) intent.getSerializableExtra("list");
		}
		if (tag.equals("2")) {
			cate_id = intent.getStringExtra("cate_id");
			if (TextUtils.isEmpty(cate_id)) {
				cate_id = "";
			}
		}
		initdata();
	}

	private void initdata() {
		// Request 0 is the only load at start; the other tabs fetch on demand.
		new NetThread(0).start();

	}

	/**
	 * 请求成功后的监听
	 */
	private Response.Listener<JSONObject> requestSuccessListener(final int requsetFlag) {
		return new Response.Listener<JSONObject>() {

			public void onResponse(JSONObject jsonObj) {
				// A fresh Message has what 0, which mHandler ignores. Replies that need no redraw
				// (3, 4, code 10000 and failures) still post it.
				Message msg = new Message();
				UIHelper.dissmissProgressDialog(pdDialog);
				// requsetFlag is the type of the request answered here, whatever was asked since.
				// 0 (the first load) and 1 (下级单位) carry the department list: each item
				// is a department whose "names" array holds its people. 2 (分组) carries the groups,
				// each with its people in "addressBooks".
				if (jsonObj.optInt("code", -1) == 0 && requsetFlag <= 2) {
					JSONArray jsonarray;
					// Example: requsetFlag 1 refills GroupDataX and posts what 2, which rebinds
					// the subordinate tab.
					List<GroupBean> data = requsetFlag == 0 ? GroupDataB : requsetFlag == 1 ? GroupDataX : GroupDataG;
					try {
						// Cleared first so that a repeat load replaces the groups rather than
						// appending to them.
						data.clear();
						jsonarray = jsonObj.optJSONArray("items");
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobj1 = jsonarray.getJSONObject(i);
							GroupBean gbean = new GroupBean();
							// Groups list their people under addressBooks and use address_id as
							// the id; departments use names and user_id.
							JSONArray jsonarry1 = jsonobj1.optJSONArray(requsetFlag == 2 ? "addressBooks" : "names");
							gbean.setName(jsonobj1.optString(requsetFlag == 2 ? "group_name" : "departmentName"));
							List<ChildBean> ls = new ArrayList<ChildBean>();
							for (int j = 0; j < jsonarry1.length(); j++) {
								JSONObject jsonobj = jsonarry1.getJSONObject(j);
								ChildBean bean = new ChildBean();
								bean.setTaxstation_id(jsonobj.optString("taxstation_id"));
								bean.setState(jsonobj.optString("state"));
								bean.setUser_id(jsonobj.optString(requsetFlag == 2 ? "address_id" : "user_id"));
								bean.setPic(jsonobj.optString("pic"));
								bean.setName(jsonobj.optString("name"));
								ls.add(bean);
							}
							gbean.setchildBeanList(ls);
							data.add(gbean);
						}
					} catch (JSONException e) {
						msg.what = 0;
						e.printStackTrace();
					}
					msg.what = requsetFlag + 1;
				} else if (jsonObj.optInt("code", -1) == 0 && requsetFlag == 3) {
					try {
						// Kept for the rl_search1 dialog; no redraw follows because msg.what stays
						// 0.
						orderBeanList = new OrderBeanParser().listBuilder(jsonObj.optJSONArray("items"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (jsonObj.optInt("code", -1) == 0 && requsetFlag == 4) {
					// nothing to do for these requests
				} else if (jsonObj.optInt("code", -1) == 10000) {
					// Code 10000 is handled as an empty result with its own toast, not as a
					// failure.
					msg.what = 0;
					UIHelper.ToastMessage(AddressbookActivity.this, AddressbookActivity.this.getString(R.string.no_return_data), Toast.LENGTH_SHORT);
				} else {
					if (pdDialog != null) {
						pdDialog.dismiss();
					}
					Util.toastDialog(AddressbookActivity.this, "请求失败", R.drawable.error, Toast.LENGTH_SHORT);
				}
				// Posted on every branch, failures included.
				mHandler.sendMessage(msg);
			}
		};
	}

	/**
	 * 请求失败后的监听
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				// Network errors post no Message, so no tab is redrawn and the current adapter
				// stays in place.
				if (pdDialog != null) {
					pdDialog.dismiss();
				}
				Util.toastDialog(AddressbookActivity.this, "网络问题", R.drawable.error, Toast.LENGTH_SHORT);
			}
		};
	}

	/**
	 * This runs on the main thread, so adapters can be swapped here. what 1 rebuilds the own-unit
	 * tab, what 2 the 下级单位 tab. what 3 redraws the group tab only when that tab asked for it
	 * (requset == 1), empty too when the user has no groups.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
					if ((tag.equals("0")) || (tag.equals("1"))) {
						if (preselectedList != null) {
							if(preselectedList.size()>0){
								// Each preselected bean replaces the bean with the same user_id in
								// its group, so the caller's objects are the ones shown. Example:
								// children [A, B, C] with preselected B' become [A, C, B'],
								// because the swap appends at the end.
								for (ChildBean childBean1 : preselectedList) {
									for (GroupBean groupBean : GroupDataB) {
										
										List<ChildBean> children = groupBean.getchildBeanList();
										
										for (ChildBean childBean2 : children) {
											if (childBean1.getUser_id() .equals(childBean2.getUser_id())) {
												children.remove(childBean2);
												children.add(childBean1);
												// Leaving the loop right after changing the list
												// avoids the ConcurrentModificationException the
												// for-each iterator would throw on its next step;
												// each group swaps at most one bean per preselected
												// person.
												break;
											}
										}
										}
									}
								}
							}
					}
				// Runs for every what 1, with or without preselection.
				updateViewB();
			} else if (msg.what == 2) {
				getDateNextResoult();
			} else if (msg.what == 3) {
				if (requset == 1) {
					getGroup();
				}
			}
		}
	};
	/**
	 * Declared after mHandler but initialised with the instance, before onCreate runs. initView
	 * may replace it with the caller's list or with null.
	 */
	private ArrayList<ChildBean> preselectedList = new ArrayList<ChildBean>();

	class NetThread extends Thread {

		/**
		 * 0 is the first load; 1 to 3 are the tab requests listed below.
		 */
		private int requestType = 0;

		public NetThread(int requestType) {
			this.requestType = requestType;
		}

		@Override
		public void run() {

			if (requestType == 0) {
				// The request's own type goes to its success listener, which tells by it which
				// response arrived.
				requsetFlag = 0;
				// The first load's endpoint depends on the caller: tag "1" asks address_book_list,
				// tag "2" asks send_user_list for cate_id, and any other tag, such as "0", asks
				// notice_user_inner.
				if (tag.equals("1")) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("access_token", access_token);
					map.put("taxstation_id", taxstation_id);
					map.put("user_id", user_id);
					  EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(),
					  "/v2/console/address_book_list"),requestSuccessListener(requestType),requestErrorListener(), map);
					  RequestManager.addRequest(request);
				} else if (tag.equals("2")) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("access_token", access_token);
					map.put("taxstation_id", taxstation_id);
					map.put("user_id", user_id);
					map.put("cate_id", cate_id);
					  EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(),"/v2/console/send_user_list"),
					  requestSuccessListener(requestType),requestErrorListener(), map);
					  RequestManager.addRequest(request);
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("access_token", access_token);
					map.put("taxstation_id", taxstation_id);
					map.put("user_id", user_id);
					  EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(),"/v2/console/notice_user_inner"),requestSuccessListener(requestType),
					  requestErrorListener(), map);
					  RequestManager.addRequest(request);
				}

			} else {
				// 1 下级单位, 2 分组, 3 下级单位列表: the same calls as the AddressBook tab
				requsetFlag = requestType;
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				// Request 1 asks for the subordinate unit picked in the search dialog, stored in
				// result; the others use the user's own station.
				map.put("taxstation_id", requestType == 1 ? result : taxstation_id);
				map.put("user_id", user_id);
				// Indexed by requestType, so only 1 to 3 are valid here. Slot 0 is never read
				// because type 0 takes the branch above, and a larger type would throw
				// ArrayIndexOutOfBoundsException.
				String[] paths = { "", "/v2/console/address_book_list", "/v2/console/show_group_list", "/v2/console/taxstation_list" };
				RequestManager.addRequest(EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), paths[requestType]),
						requestSuccessListener(requestType), requestErrorListener(), map));
			}
		}
	}

	/**
	 * Binds GroupDataB the same way updateViewB does.
	 */
	private void getDataBdw() {
		expandableAdapter = new ExpandableSelectXAdapter(activity, GroupDataB, 0, 1, app.getDomain());
		expandableListView.setGroupIndicator(null);
		expandableListView.setAdapter(expandableAdapter);
		expandableAdapter.notifyDataSetChanged();
	}

	/**
	 * Called from mHandler for what 3, after the group reply has filled GroupDataG.
	 */
	public void getGroup() {
		expandableAdapterG = new ExpandableSelectXAdapter(activity, GroupDataG, 0, 1, app.getDomain());
		expandableListView.setGroupIndicator(null);
		expandableListView.setAdapter(expandableAdapterG);
		expandableAdapterG.notifyDataSetChanged();
	}

	/**
	 * An empty group list shows nothing now. requset = 1 lets a later what 3 message bind the
	 * answer through getGroup.
	 */
	public void updateViewG() {
		// Only the empty case fetches; once groups are loaded, switching back to the tab reuses
		// them without a request.
		if (GroupDataG.size() == 0) {
			requset = 1;
			new NetThread(2).start();
		} else {
			expandableAdapterG = new ExpandableSelectXAdapter(activity, GroupDataG, 0, 1, app.getDomain());
			expandableListView.setGroupIndicator(null);
			expandableListView.setAdapter(expandableAdapterG);
			expandableAdapterG.notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds the own-unit adapter. mHandler calls it, and so do the own-unit tab click and a
	 * search result.
	 */
	protected void updateViewB() {
		expandableAdapter = new ExpandableSelectXAdapter(activity, GroupDataB, 0, 1, app.getDomain());
		expandableListView.setGroupIndicator(null);
		expandableListView.setAdapter(expandableAdapter);
		expandableAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows whatever GroupDataX holds, which stays empty until a subordinate unit is chosen
	 * through rl_search1. The notify is skipped for an empty list.
	 */
	public void getDataNext() {
		expandableAdapterX = new ExpandableSelectXAdapter(activity, GroupDataX, 0, 1, app.getDomain());
		expandableListView.setGroupIndicator(null);
		expandableListView.setAdapter(expandableAdapterX);
		if (GroupDataX.size() != 0)
			expandableAdapterX.notifyDataSetChanged();
	}

	/**
	 * Called for what 2, after request 1 has refilled GroupDataX.
	 */
	public void getDateNextResoult() {
		expandableAdapterX = new ExpandableSelectXAdapter(activity, GroupDataX, 0, 1, app.getDomain());
		expandableListView.setGroupIndicator(null);
		expandableListView.setAdapter(expandableAdapterX);
		expandableAdapterX.notifyDataSetChanged();
	}

	class Click implements View.OnClickListener {

		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
			if (v.getId() == R.id.rl_search) {
				// The content slides up by the search bar's height. fillAfter keeps it there until
				// onActivityResult slides it back by the same y.
				y = rl_search.getHeight();
				TranslateAnimation translationY1 = new TranslateAnimation(0, 0, 0, -y);
				translationY1.setDuration(300);
				translationY1.setFillAfter(true);
				translationY1.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.activity, TaxstationSearchActivity.class);
						// The search screen receives the own-unit groups; whatever it returns is
						// handled by the shared part of onActivityResult.
						intent.putExtra("list", (Serializable) GroupDataB);
						startActivityForResult(intent, 100);
						overridePendingTransition(R.anim.animation_2, R.anim.animation_1);
					}
				});
				lin_all.startAnimation(translationY1);
			} else if (v.getId() == R.id.rl_search1) {
				y = rl_search1.getHeight();
				TranslateAnimation translationY1 = new TranslateAnimation(0, 0, 0, -y);
				translationY1.setDuration(300);
				translationY1.setFillAfter(true);
				translationY1.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.activity, SearchDialogActivity.class);
						// This is the reply to request 3; until that reply arrives it holds the
						// initial empty list or the previous reply.
						intent.putExtra("list", (Serializable) orderBeanList);
						// Request code 2 with result code 1 is what onActivityResult treats as a
						// unit choice.
						startActivityForResult(intent, 2);
						overridePendingTransition(R.anim.animation_2, R.anim.animation_1);
					}
				});
				lin_all.startAnimation(translationY1);
			} else if (v.getId() == R.id.linear_benDanWei) {
				iv_benDanWei.setImageResource(R.drawable.addressbook_ben_select);
				iv_xiaJiDanWei.setImageResource(R.drawable.addressbook_xia);
				iv_group.setImageResource(R.drawable.addressbook_group);
				// The subordinate-unit search bar is shown only on that tab.
				rl_search1.setVisibility(View.GONE);
				updateViewB();

			} else if (v.getId() == R.id.linear_xiaJiDanWei) {
				iv_benDanWei.setImageResource(R.drawable.addressbook_ben);
				iv_xiaJiDanWei.setImageResource(R.drawable.addressbook_xia_select);
				iv_group.setImageResource(R.drawable.addressbook_group);
				rl_search1.setVisibility(View.VISIBLE);
				new NetThread(3).start();// 下级单位列表
				// Runs before request 3 returns and shows the current GroupDataX, which request 3
				// does not change.
				getDataNext();

			} else if (v.getId() == R.id.linear_group) {
				iv_benDanWei.setImageResource(R.drawable.addressbook_ben);
				iv_xiaJiDanWei.setImageResource(R.drawable.addressbook_xia);
				iv_group.setImageResource(R.drawable.addressbook_group_select);
				rl_search1.setVisibility(View.GONE);
				updateViewG();
			} else if (v.getId() == R.id.tv_cancel) {
				// Cancel returns the caller's result code with no list: 4 for tag "0", 5 for "1"
				// and 6 for "2".
				if (tag.equals("0")) {
					Intent aintent = new Intent(AddressbookActivity.this,
							PublishMessageActivity.class);
					aintent.putExtra("tag", "1");
					AddressbookActivity.this.setResult(4, aintent);
				} else if (tag.equals("1")) {
					Intent aintent = new Intent(AddressbookActivity.this,
							AddGroupActivity.class);
					aintent.putExtra("tag", "0");
					AddressbookActivity.this.setResult(5, aintent);
				} else if (tag.equals("2")) {
					Intent aintent = new Intent(AddressbookActivity.this,
							FeedbackDetailsActivity.class);
					aintent.putExtra("tag", "2");
					AddressbookActivity.this.setResult(6, aintent);
				}
				finishActivity();
			} else if (v.getId() == R.id.main_head_right) {
				// Done: returndata fills GroupData with every checked person from all three tabs,
				// and it goes back under the same result codes as cancel.
				if (tag.equals("0")) {
					Intent aintent = new Intent(AddressbookActivity.this,
							PublishMessageActivity.class);

					returndata();
					aintent.putExtra("tag", "0");
					aintent.putExtra("list", (Serializable) GroupData);
					AddressbookActivity.this.setResult(4, aintent);
				} else if (tag.equals("1")) {
					Intent aintent = new Intent(AddressbookActivity.this,
							AddGroupActivity.class);
					returndata();
					aintent.putExtra("tag", "1");
					aintent.putExtra("list", (Serializable) GroupData);
					AddressbookActivity.this.setResult(5, aintent);
				} else if (tag.equals("2")) {
					Intent aintent = new Intent(AddressbookActivity.this,
							FeedbackDetailsActivity.class);
					returndata();
					aintent.putExtra("tag", "1");
					aintent.putExtra("list", (Serializable) GroupData);
					AddressbookActivity.this.setResult(6, aintent);

				}
				// Clearing the static tab lists makes the next opening start from fresh downloads.
				// GroupData is left for the caller and is emptied by the next initView.
				GroupDataB.clear();
				GroupDataG.clear();
				GroupDataX.clear();
				GroupDataZ.clear();
				finishActivity();
			}

		}

		private void returndata() {
			// Example: 2 own-unit groups, 1 subordinate group and 3 user groups give GroupDataZ 6
			// entries. The same GroupBean objects are added, so their children's checked flags are
			// the live ones.
			GroupDataZ.addAll(GroupDataB);
			GroupDataZ.addAll(GroupDataX);
			GroupDataZ.addAll(GroupDataG);
			for (GroupBean ls : GroupDataZ) {
				List<ChildBean> childBeans = ls.getchildBeanList();

				for (ChildBean bean : childBeans) {

					if (bean.isChecked()) {
						// contains relies on ChildBean's equals, so a person listed in two tabs is
						// kept only once if equals matches the two beans.
						if (!GroupData.contains(bean))
							GroupData.add(bean);
					}

				}

			}
		}

	}

	public void reFlashGridView() {
		// xuanzhong counts checked beans across all three tabs, so a person checked in two tabs
		// counts twice. Example: 2 checked in the own unit and 1 in a group give 完成(3).
		int xuanzhong = 0;
		for (GroupBean groupBean : GroupDataB) {
			List<ChildBean> childBeans = groupBean.getchildBeanList();
			for (ChildBean bean : childBeans) {
				if (bean.isChecked()) {
					xuanzhong++;
				}
			}
		}
		for (GroupBean groupBean : GroupDataX) {
			List<ChildBean> childBeans = groupBean.getchildBeanList();
			for (ChildBean bean : childBeans) {
				if (bean.isChecked()) {
					xuanzhong++;
				}
			}
		}
		for (GroupBean groupBean : GroupDataG) {
			List<ChildBean> childBeans = groupBean.getchildBeanList();
			for (ChildBean bean : childBeans) {
				if (bean.isChecked()) {
					xuanzhong++;
				}
			}
		}

		if (xuanzhong > 0) {
			main_head_right.setText("完成(" + xuanzhong + ")");
		} else
			main_head_right.setText("完成");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Undoes the slide from the search click, moving from -y back to 0; this runs for every
		// result, even one without data.
		TranslateAnimation translationY1 = new TranslateAnimation(0, 0, -y, 0);
		translationY1.setDuration(300);
		translationY1.setFillAfter(true);
		lin_all.startAnimation(translationY1);
		// backing out of a search screen brings no intent
		if (data == null) {
			return;
		}
		// 选中的下级单位
		if (requestCode == 2 && resultCode == 1) {
			// The chosen unit's id feeds request 1, whose reply refills the subordinate tab.
			result = data.getStringExtra("taxstation_id");
			new NetThread(1).start();
		}
			// Every result with an intent, the unit choice above included, is also read for a
			// person list. GroupData is emptied even when that list is missing.
			ArrayList<ChildBean> list = (ArrayList<ChildBean>) data.getSerializableExtra("listTaxpayerBean");
			GroupData.clear();
			if(list!=null && list.size()!=0){
				// Same swap as in mHandler: matching own-unit beans are replaced by the returned
				// ones, then the list and the count are redrawn.
				for (ChildBean childBean1 : list) {
					for (GroupBean groupBean : GroupDataB) {
						
						List<ChildBean> children = groupBean.getchildBeanList();
						
						for (ChildBean childBean2 : children) {
							if (childBean1.getUser_id() .equals(childBean2.getUser_id())) {
								children.remove(childBean2);
								children.add(childBean1);
								break;
							}
						}
						}
					}
					updateViewB();
					reFlashGridView();
			}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back sets the cancel result; held-key repeats go straight to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (tag.equals("0")) {
				Intent aintent = new Intent(AddressbookActivity.this,
						PublishMessageActivity.class);
				aintent.putExtra("tag", "1");
				AddressbookActivity.this.setResult(4, aintent);
			} else if (tag.equals("1")) {
				Intent aintent = new Intent(AddressbookActivity.this,
						AddGroupActivity.class);
				aintent.putExtra("tag", "0");
				AddressbookActivity.this.setResult(5, aintent);
			}else if (tag.equals("2")) {
				Intent aintent = new Intent(AddressbookActivity.this,
						FeedbackDetailsActivity.class);
				aintent.putExtra("tag", "1");
				AddressbookActivity.this.setResult(6, aintent);
			}
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

}
