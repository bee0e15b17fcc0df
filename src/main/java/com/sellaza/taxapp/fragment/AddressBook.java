/*
 * Shows an address book in two modes: tax bureaus, as an expandable list with three tabs (own
 * unit, subordinate units, groups), and taxpayers, as a paged pull-to-refresh list. A click
 * handler starts a NetThread with a numeric tag, and that thread queues one Volley POST through
 * RequestManager. The success listener made for that tag parses the JSON into GroupDataB,
 * GroupDataX, GroupDataG, orderBeanList or ls_nrs. It then posts a Message whose what value picks
 * the updateView method that rebinds a list in mHandler. The position field records the visible
 * tab or mode, and the static lists and static instance are shared with other screens.
 */
package com.sellaza.taxapp.fragment;

import android.annotation.SuppressLint;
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
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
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
import com.sellaza.taxapp.activity.AddGroupActivity;
import com.sellaza.taxapp.activity.DetailsContentActivity;
import com.sellaza.taxapp.activity.MainActivity;
import com.sellaza.taxapp.activity.SearchActivity;
import com.sellaza.taxapp.activity.SearchDialogActivity;
import com.sellaza.taxapp.adapter.DoubleExpandableAdapter;
import com.sellaza.taxapp.adapter.ExpandableXAdapter;
import com.sellaza.taxapp.adapter.ExpandableXGroupAdapter;
import com.sellaza.taxapp.adapter.SimpleAdapter;
import com.sellaza.taxapp.adapter.SimpleNsrAdapter;
import com.sellaza.taxapp.bean.Bean;
import com.sellaza.taxapp.bean.ChildBean;
import com.sellaza.taxapp.bean.GroupBean;
import com.sellaza.taxapp.bean.OrderBean;
import com.sellaza.taxapp.bean.parser.OrderBeanParser;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.AnimationUtil;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录
 *
 */
public class AddressBook extends Fragment implements IListItemButtonClick {
	/**
	 * Holds the instance whose initView ran last, since initView assigns it again on each run.
	 */
	public static AddressBook addressBook=null;
	private static Context context;
	private ExpandableListView expandableListView;
	private List<OrderBean> orderBeanList = new ArrayList<OrderBean>();
	private RelativeLayout rl_search, rl_search1,rl_shuiju;
	private SharedPreferencesUtils spUtils;
	private EtaxApplication app;
	private LinearLayout linear_bottom;
	private ImageView iv_address;
	private ListView lv_nsr;

	private String access_token, taxstation_id, user_id;
	private ExpandableXAdapter expandableAdapterX;
	private ExpandableXAdapter expandableAdapter;
	private ExpandableXGroupAdapter expandableAdapterG;
	private SimpleNsrAdapter simpleNsrAdapternew;

	/**
	 * Sent as taxstation_id by NetThread tags 1 and 2 in place of the user's own taxstation_id;
	 * this class only reads it.
	 */
	public static String result = "";
	private ProgressDialog pdDialog;

	public String mobile, addressbook_name;

	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	public List<GroupBean> GroupDataX = new ArrayList<GroupBean>();// 下级单位
	/**
	 * Static and cleared by every NetThread(0) run, so the next time the groups tab opens
	 * updateViewG finds it empty and fetches again.
	 */
	public static List<GroupBean> GroupDataG = new ArrayList<GroupBean>();// 分组
	private List<GroupBean> GroupData;
	private List<List<Bean>> ChildrenData;
	/**
	 * Static; also passed as the "list" extra to SearchActivity from the first search bar in tabs
	 * 1 to 3.
	 */
	public static List<GroupBean> GroupDataB = new ArrayList<GroupBean>();// 本单位
	private DoubleExpandableAdapter doubleExpandableAdapter;
	private List<DoubleExpandableAdapter.TreeNode> treeNode;
	// 无数据时显示的空列表
	private List<GroupBean> GroupDataTem = new ArrayList<GroupBean>();
	private List<ChildBean> ls_nrs = new ArrayList<ChildBean>();

	/**
	 * Written by each NetThread.run but not read in this class; the listeners branch on the tag
	 * they capture instead.
	 */
	public int requsetFlag;// 哪个请求发出
	/**
	 * mHandler handles message 3 only while this is 1; updateViewG sets it before it starts a
	 * groups fetch.
	 */
	public int requset = 0;// 控制是否重新更新数据
	/**
	 * One-based page sent by the taxpayer request. Pull-down and changeView reset it to 1, pull-up
	 * increments it, and a page-1 response replaces ls_nrs instead of appending to it.
	 */
	protected int pagenumber = 1;
	public int pagesize = 10;
	/**
	 * 1 own unit, 2 subordinate units, 3 groups, 4 taxpayer mode (set only by changeView); it
	 * picks the list that child clicks, search and freshview use.
	 */
	private int position = 1;//记录是本单位 下级单位 和分组的哪一个被选中
	/**
	 * Reused wrapper that turns the flat taxpayer list into one group when opening search in
	 * taxpayer mode.
	 */
	private List<GroupBean> GroupDataN = new ArrayList<GroupBean>();
	
	/**popview*/
	public PopupWindow popupWindow;
	/**
	 * Tracks which way the title arrow currently points, so each toggle rotates it back the other
	 * way.
	 */
	public boolean flag_up;
	/**
	 * Kept across view recreation so onCreateView inflates and initializes only once.
	 */
	private View mView = null;
	private TextView mHeaderTitle;
	private ImageView main_head_right_addgroup;
	private String title;
	/**
	 * Read once in initView for the title, then flipped by the title popup and passed to
	 * changeView.
	 */
	public int type=0;//0税务局；1纳税人
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Because initView runs only inside this branch, listeners and the first own-unit fetch
		// are set up once per fragment instance.
		if(mView==null){
			mView = inflater.inflate(R.layout.main_tab_addressbook, null);
			initView(mView);
		}
		return mView;
	}

	/**
	 * Reads the token and ids from shared preferences, binds every view and listener, then calls
	 * initdata to fetch own-unit data; the listeners must exist before data arrives, since the
	 * handler relies on the adapters and views found here.
	 */
	public void initView(View contentView) {
		// The static reference lets the title popup call changeView through AddressBook.addressBook.
		addressBook=this;
		context = getActivity();
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getActivity());
		app = (EtaxApplication) getActivity().getApplication();
		access_token = spUtils.getString("access_token");
		taxstation_id = spUtils.getString("taxstation_id");
		user_id = spUtils.getString("user_id");
		rl_search = (RelativeLayout) contentView.findViewById(R.id.rl_search);
		rl_search1 = (RelativeLayout) contentView
				.findViewById(R.id.rl_search1);
		rl_shuiju=(RelativeLayout) contentView.findViewById(R.id.rl_shuiju);
		//标题
		mHeaderTitle = (TextView) contentView.findViewById(R.id.main_head_title);
		// On the first creation type is still 0, so the title starts as the tax bureau label.
		if(type==0){
			title = "税务局";
		}else{
			title = "纳税人";
		}
		mHeaderTitle.setText(title);
		mHeaderTitle.setOnClickListener(new AddressClick());
		main_head_right_addgroup=(ImageView) contentView.findViewById(R.id.main_head_right_addgroup);
		iv_address =(ImageView) contentView.findViewById(R.id.address_more);
		mPullRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.lv_nsr);
		// Only pull-down is enabled at first; the success listener switches to both directions
		// once ls_nrs holds at least a full page of 10.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		main_head_right_addgroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), AddGroupActivity.class);
				intent.putExtra("tag", "0");
				startActivity(intent);
			}
		});
		actualListView = mPullRefreshListView.getRefreshableView();
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The header pull fetches page 1, whose response clears ls_nrs; the footer pull
				// fetches the next page, which is appended, e.g. page 2 adds up to 10 more after
				// the first 10.
				if (refreshView.isHeaderShown()) {
					pagenumber = 1;
					getDateNsr();
				} else if (refreshView.isFooterShown()) {
					pagenumber++;
					getDateNsr();
				}
			}
		});
		expandableListView = (ExpandableListView) contentView
				.findViewById(R.id.expandableListView);
		LinearLayout linear_benDanWei = (LinearLayout) contentView
				.findViewById(R.id.linear_benDanWei);
		linear_bottom = (LinearLayout) contentView
				.findViewById(R.id.linear_bottom);
		LinearLayout linear_xiaJiDanWei = (LinearLayout) contentView
				.findViewById(R.id.linear_xiaJiDanWei);
		LinearLayout linear_group = (LinearLayout) contentView
				.findViewById(R.id.linear_group);
		iv_benDanWei = (ImageView) contentView.findViewById(R.id.iv_benDanWei);
		iv_xiaJiDanWei = (ImageView) contentView
				.findViewById(R.id.iv_xiaJiDanWei);
		iv_group = (ImageView) contentView.findViewById(R.id.iv_group);
		linear_benDanWei.setOnClickListener(new Click());
		linear_xiaJiDanWei.setOnClickListener(new Click());
		linear_group.setOnClickListener(new Click());
		rl_search.setOnClickListener(new Click());
		rl_search1.setOnClickListener(new Click());
		initdata();
		// 子节点点击运行跳转纳税人详情
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(getActivity(),
						DetailsContentActivity.class);
				ChildBean childBean = new ChildBean();

				// The list backing the bound adapter depends on the tab, so group and child
				// positions index into the list for the current position; for any other value
				// childBean stays a fresh empty bean.
				if (position == 1) {// 本单位
					childBean = GroupDataB.get(groupPosition)
							.getchildBeanList().get(childPosition);
				} else if (position == 2) {// 下级单位
					childBean = GroupDataX.get(groupPosition)
							.getchildBeanList().get(childPosition);
				} else if (position == 3) {// 分组
					childBean = GroupDataG.get(groupPosition)
							.getchildBeanList().get(childPosition);
				}
				intent.putExtra("id", childBean.getUser_id());
				intent.putExtra("taxstation_id", childBean.getTaxstation_id());
				intent.putExtra("pic", childBean.getPic());
				context.startActivity(intent);
				MainActivity.activity.overridePendingTransition(
						R.anim.in, R.anim.out);
				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});
	}

	public float y;
	
	/**
	 * Handles the two search bars and the three tab buttons; the search bars slide the main
	 * activity's layout upward and open a search screen only when the animation ends, and the tabs
	 * swap icons, toggle the header buttons, set position and rebind.
	 */
	class Click implements View.OnClickListener {
		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
			if (v.getId() == R.id.rl_search) {
				// The slide distance equals the bar's own height, and setFillAfter keeps the
				// layout in the moved place after 300 ms.
				y = rl_search.getHeight();
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
						-y);
				animation.setDuration(300);
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.activity,
								SearchActivity.class);
						// In taxpayer mode the flat ls_nrs is wrapped as one group named for
						// taxpayers, so SearchActivity gets the same List<GroupBean> shape it gets
						// from the own-unit list.
						if(position==4){
							GroupBean gb=new GroupBean();
							gb.setName("纳税人");
							gb.setchildBeanList(ls_nrs);
							GroupDataN.clear();
							GroupDataN.add(gb);
							intent.putExtra("list", (Serializable) GroupDataN);
						}else{
							// Tabs 1 to 3 all pass the own-unit list, including when searching
							// from the subordinate or groups tab.
							intent.putExtra("list", (Serializable) GroupDataB);
						}
						MainActivity.activity.startActivityForResult(intent,
								100);
						MainActivity.activity.overridePendingTransition(
								R.anim.animation_2, R.anim.animation_1);
					}
				});
				MainActivity.activity.rl_all.startAnimation(animation);
				if (MainActivity.activity.areMenusShowing) {
					MainActivity.activity.hideCircleQuickly();
				}
			} else if (v.getId() == R.id.rl_search1) {
				// This search needs the tax-station list from tag 3; when it is empty, the user
				// gets a toast and the list is requested again so a later tap can go ahead.
				if (orderBeanList.size() != 0) {
					// Moves the layout past both bars and the bottom strip, e.g. a 50 px bar and a
					// 60 px strip give y = 160.
					y = rl_search1.getHeight() * 2 + linear_bottom.getHeight();
					TranslateAnimation animation = new TranslateAnimation(0, 0,
							0, -y);
					animation.setDuration(500);
					animation.setFillAfter(true);
					animation.setAnimationListener(new Animation.AnimationListener() {

						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							Intent intent = new Intent();
							intent.setClass(MainActivity.activity,
									SearchDialogActivity.class);
							intent.putExtra("list",
									(Serializable) orderBeanList);
							MainActivity.activity.startActivityForResult(intent,
									1);
							MainActivity.activity.overridePendingTransition(
									R.anim.animation_2, R.anim.animation_1);
						}
					});
					MainActivity.activity.rl_all.startAnimation(animation);
					if (MainActivity.activity.areMenusShowing) {
						MainActivity.activity.hideCircleQuickly();
					}
				} else {
					UIHelper.ToastMessage(getActivity(), "暂无数据", Toast.LENGTH_SHORT);
					new NetThread(3).start();
				}
			} else if (v.getId() == R.id.linear_benDanWei) {// 本单位
				iv_benDanWei
						.setImageResource(R.drawable.addressbook_ben_select);
				iv_xiaJiDanWei.setImageResource(R.drawable.addressbook_xia);
				iv_group.setImageResource(R.drawable.addressbook_group);
				// Only the subordinate tab shows the second search bar, and only the groups tab
				// shows the add-group button.
				rl_search1.setVisibility(View.GONE);
				main_head_right_addgroup.setVisibility(View.GONE);
				position = 1;
				updateViewB();
			} else if (v.getId() == R.id.linear_xiaJiDanWei) {// 下级单位
				iv_benDanWei.setImageResource(R.drawable.addressbook_ben);
				iv_xiaJiDanWei
						.setImageResource(R.drawable.addressbook_xia_select);
				iv_group.setImageResource(R.drawable.addressbook_group);
				rl_search1.setVisibility(View.VISIBLE);
				main_head_right_addgroup.setVisibility(View.GONE);
				// getDateTax loads the tax-station list for the second search bar, not the
				// subordinate groups; updateViewX binds whatever GroupDataX holds, which
				// getDateNextResoult fills.
				getDateTax();
				updateViewX();
				position = 2;
			} else if (v.getId() == R.id.linear_group) {// 分组
				iv_benDanWei.setImageResource(R.drawable.addressbook_ben);
				iv_xiaJiDanWei.setImageResource(R.drawable.addressbook_xia);
				iv_group.setImageResource(R.drawable.addressbook_group_select);
				rl_search1.setVisibility(View.GONE);
				updateViewG();
				// Setting position after updateViewG is enough, since a fetch it starts answers
				// later on the main thread, when position is already 3.
				position = 3;
				main_head_right_addgroup.setVisibility(View.VISIBLE);
			}
		}
	}

	private ImageView iv_benDanWei, iv_xiaJiDanWei, iv_group;

	private void initdata() {
		// Both listeners dismiss this dialog when the request ends.
		pdDialog = UIHelper.showProgressDialog(context);
		new NetThread(0).start();// 请求本单位数据
	}

	/**
	 * 各请求的回复函数，根据请求类型进行解析
	 */
	private Response.Listener<JSONObject> requestSuccessListener(final int requsetFlag) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				Message msg = new Message();
				// The response does not say which request it answers, so the branch is picked from
				// requsetFlag, the tag of the NetThread that queued this request, even when a
				// later one has started since.
				if (jsonObj.optInt("code", -1) == 0 && requsetFlag == 0) {// 本单位
					try {
						// The list is cleared and refilled in place, so the static object other
						// screens hold keeps its identity.
						GroupDataB.clear();
						JSONArray items = jsonObj.optJSONArray("items");
						if (items != null) {
							for (int i = 0; i < items.length(); i++) {
								JSONObject jsonobj1 = items.getJSONObject(i);
								GroupBean gbean = new GroupBean();// 一个group
								// Each item is one department holding its people in "names"; when
								// that array is missing, the group is added with an empty child
								// list.
								JSONArray jacilds = jsonobj1
										.optJSONArray("names");// 取该组纳税人
								gbean.setName(jsonobj1
										.optString("departmentName"));
								List<ChildBean> ls = new ArrayList<ChildBean>();// 纳税人列表
								if (jacilds != null) {
									for (int j = 0; j < jacilds.length(); j++) {// 取一组纳税人详细信息
										JSONObject jsonobj = jacilds
												.getJSONObject(j);
										ChildBean cb = new ChildBean();
										cb.setTaxstation_id(jsonobj
												.optString("taxstation_id"));
										cb.setState(jsonobj.optString("state"));
										cb.setUser_id(jsonobj
												.optString("user_id"));
										cb.setPic(jsonobj.optString("pic"));
										cb.setMobile(jsonobj.optString("mobile"));
										cb.setName(jsonobj.optString("name"));
										ls.add(cb);
									}
								}
								gbean.setchildBeanList(ls);
								GroupDataB.add(gbean);
							}
						}
					} catch (JSONException e) {
						msg.what = 0;
						e.printStackTrace();
					}
					msg.what = 1;
				} else if (jsonObj.optInt("code", -1) == 0 && requsetFlag == 1) {// 下级单位
					try {
						GroupDataX.clear();
						JSONArray items = jsonObj.optJSONArray("items");
						if (items != null) {
							for (int i = 0; i < items.length(); i++) {
								JSONObject jsonobj1 = items.getJSONObject(i);
								GroupBean gbean = new GroupBean();
								JSONArray jacilds = jsonobj1
										.optJSONArray("names");
								gbean.setName(jsonobj1
										.optString("departmentName"));
								List<ChildBean> ls = new ArrayList<ChildBean>();
								if (jacilds != null) {
									for (int j = 0; j < jacilds.length(); j++) {
										JSONObject jsonobj = jacilds
												.getJSONObject(j);
										ChildBean cb = new ChildBean();
										cb.setTaxstation_id(jsonobj
												.optString("taxstation_id"));
										cb.setState(jsonobj.optString("state"));
										cb.setUser_id(jsonobj
												.optString("user_id"));
										cb.setPic(jsonobj.optString("pic"));
										cb.setMobile(jsonobj.optString("mobile"));
										cb.setName(jsonobj.optString("name"));
										ls.add(cb);
									}
								}
								gbean.setchildBeanList(ls);
								GroupDataX.add(gbean);
							}
						}
					} catch (JSONException e) {
						msg.what = 0;
						e.printStackTrace();
					}
					msg.what = 2;

				} else if (jsonObj.optInt("code", -1) == 0 && requsetFlag == 2) {// 分组
					try {
						GroupDataG.clear();
						JSONArray items = jsonObj.optJSONArray("items");
						if (items != null) {
							for (int i = 0; i < items.length(); i++) {
								JSONObject jsonobj1 = items.getJSONObject(i);
								GroupBean gbean = new GroupBean();
								// Group responses use other keys: members sit under
								// "addressBooks", the group has "group_name" and "group_id", and
								// each member's "address_id" is stored as its user id.
								JSONArray jacilds = jsonobj1
										.optJSONArray("addressBooks");
								gbean.setName(jsonobj1
										.optString("group_name"));
								gbean.setId(jsonobj1
										.optString("group_id"));
								List<ChildBean> ls = new ArrayList<ChildBean>();
								if (jacilds != null) {

									for (int j = 0; j < jacilds.length(); j++) {// 取一组纳税人详细信息
										JSONObject jsonobj = jacilds
												.getJSONObject(j);
										ChildBean cb = new ChildBean();
										cb.setTaxstation_id(jsonobj
												.optString("taxstation_id"));
										cb.setState(jsonobj.optString("state"));
										cb.setUser_id(jsonobj
												.optString("address_id"));
										cb.setPic(jsonobj.optString("pic"));
										cb.setMobile(jsonobj.optString("mobile"));
										cb.setName(jsonobj.optString("name"));
										ls.add(cb);
									}
								}
								gbean.setchildBeanList(ls);
								GroupDataG.add(gbean);
							}
						}
					} catch (JSONException e) {
						msg.what = 0;
						e.printStackTrace();
					}
					msg.what = 3;

				} else if (jsonObj.optInt("code", -1) == 0 && requsetFlag == 3) {// resoult列表
					// No what value is set here, so the handler leaves the views alone; this list
					// is only read when the second search bar is tapped.
					orderBeanList.clear();

					OrderBeanParser parser = new OrderBeanParser();
					try {
						List<OrderBean> listBuilder = parser.listBuilder(jsonObj.optJSONArray("items"));
						orderBeanList.addAll(listBuilder);
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 0;
					}
				} else if (jsonObj.optInt("code", -1) == 0 && requsetFlag == 4) {// 纳税人信息
					// Page 1 replaces the list and later pages append, keeping ls_nrs equal to
					// every page loaded since the last reset.
					if (pagenumber == 1) {
						ls_nrs.clear();
					}
					JSONArray items = jsonObj.optJSONArray("items");
					try {
						List<ChildBean> ls_nrstemp = new ArrayList<ChildBean>();
						for (int j = 0; j < items.length(); j++) {
							ChildBean cb = new ChildBean();
							JSONObject jsonobj1 = items.getJSONObject(j);
							cb.setName(jsonobj1.optString("name"));
							cb.setUser_id(jsonobj1.optString("user_id"));
							cb.setState(jsonobj1.optString("state"));
							cb.setPic(jsonobj1.optString("pic"));
							cb.setMobile(jsonobj1.optString("mobile"));
							cb.setTaxStationCode(jsonobj1.optString("taxStationCode"));
							ls_nrstemp.add(cb);
						}
						ls_nrs.addAll(ls_nrstemp);
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = 0;
					}
					msg.what = 4;
					// More than 9 items means at least one full page of 10 arrived, so pull-up for
					// the next page is turned on.
					if(ls_nrs.size()>9){
						mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					}
				} else if (jsonObj.optInt("code", -1) == 10000) {
					// In taxpayer mode this code comes back when a page lies past the end, so the
					// toast says there is no more data instead of no data.
					if(position==4){
						UIHelper.ToastMessage(getActivity(), "没有更多数据", Toast.LENGTH_SHORT);
					}else{
						UIHelper.ToastMessage(getActivity(), "没有数据", Toast.LENGTH_SHORT);	
					}
					msg.what = 6;
				} else {
					// Ends both the dialog and the pull-to-refresh spinner, since either may be
					// active; the message keeps what 0 and is ignored.
					if (pdDialog != null) {
						pdDialog.dismiss();
					}
					UIHelper.ToastMessage(getActivity(), "请求失败", Toast.LENGTH_SHORT);
					mPullRefreshListView.onRefreshComplete();
				}
				mHandler.sendMessage(msg);
			}

		};
	}
	/**
	 * Loads the tax-station list (tag 3) used by the subordinate search dialog.
	 */
	public void getDateTax() {
		new NetThread(3).start();
	}

	/**
	 * Shared by every request, invitations included; it ends the dialog and the refresh spinner
	 * and shows a network toast.
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (pdDialog != null) {
					pdDialog.dismiss();
				}
				UIHelper.ToastMessage(getActivity(), "网络问题", Toast.LENGTH_SHORT);
				mPullRefreshListView.onRefreshComplete();
			}
		};
	}

	protected void updateViewB() {
		// A new adapter is built on each call in mode 0, the same mode updateView uses;
		// setGroupIndicator(null) hides the default expand arrow.
		expandableAdapter = new ExpandableXAdapter(context, GroupDataB, this, 0,app.getDomain());
		expandableListView.setGroupIndicator(null);
		expandableListView.setAdapter(expandableAdapter);
		expandableAdapter.notifyDataSetChanged();
	}
	public void updateViewG() {
		// An empty group list starts a fetch instead of binding. When message 3 arrives, the
		// handler binds the filled list through this method, or an empty one through updateView
		// when the user has no groups.
		if (GroupDataG.size() == 0) {
			requset = 1;
			new NetThread(2).start();
		} else {
			// Reached directly when groups are cached, or from the handler once a fetch has filled
			// the list.
			expandableAdapterG = new ExpandableXGroupAdapter(context,GroupDataG, this,app.getDomain());
			expandableListView.setGroupIndicator(null);
			expandableListView.setAdapter(expandableAdapterG);
			expandableAdapterG.notifyDataSetChanged();
		}
	}
	/**
	 * Requests the page in pagenumber; callers set or advance it first.
	 */
	public void getDateNsr(){
		new NetThread(4).start();
	}
	public void getDateG() {
		new NetThread(2).start();
	}

	public void updateViewNsr() {
			// The adapter is made only once and keeps a reference to ls_nrs, so later pages show
			// through notifyDataSetChanged alone.
			if(simpleNsrAdapternew==null){
				simpleNsrAdapternew = new SimpleNsrAdapter(context,ls_nrs, this,app.getDomain());
				actualListView.setAdapter(simpleNsrAdapternew);
			}
			simpleNsrAdapternew.notifyDataSetChanged();
			actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					
					// 列表带下拉刷新头部，位置需减一
					ChildBean childBean = ls_nrs.get(position-1);
					// Taxpayer entries carry no tax-station id, so an empty one is passed to the
					// detail screen.
					Intent intent=new Intent(context,DetailsContentActivity.class);
					intent.putExtra("id", childBean.getUser_id());
					intent.putExtra("taxstation_id", "");
					intent.putExtra("pic", childBean.getPic());
					context.startActivity(intent);
					MainActivity.activity.overridePendingTransition(R.anim.in, R.anim.out);
				}
			});
	}
	/**
	 * Clears the subordinate list before the tag-1 fetch, which uses the static result as the
	 * station id; message 2 then rebinds it.
	 */
	public void getDateNextResoult() {
		GroupDataX.clear();
		new NetThread(1).start();
	}

	private void updateViewX() {
		// Mode 1 distinguishes the subordinate list from the own-unit adapter (mode 0); notify
		// runs only when there is data.
		expandableAdapterX = new ExpandableXAdapter(context, GroupDataX, this,1, app.getDomain());
		expandableListView.setGroupIndicator(null);
		expandableListView.setAdapter(expandableAdapterX);
		if (GroupDataX.size() != 0) {
			expandableAdapterX.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化，默认本单位
	 */
	private void init() {
		iv_benDanWei.setImageResource(R.drawable.addressbook_ben_select);
		iv_xiaJiDanWei.setImageResource(R.drawable.addressbook_xia);
		iv_group.setImageResource(R.drawable.addressbook_group);
		expandableAdapter = new ExpandableXAdapter(context, GroupDataB, this,0, app.getDomain());
		expandableListView.setGroupIndicator(null);
		expandableListView.setAdapter(expandableAdapter);
		expandableAdapter.notifyDataSetChanged();

	}

	/**
	 * run only builds the POST parameters and queues the request, so the network work happens on
	 * the request queue; the response reaches the listener built with the same tag.
	 */
	class NetThread extends Thread {
		private int tag = 0;

		public NetThread(int tag) {
			this.tag = tag;
		}

		public void run() {
			if (tag == 0) {
				// Clearing the groups here makes the next groups-tab visit refetch them.
				GroupDataG.clear();
				requsetFlag = 0;// 本单位
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("taxstation_id", taxstation_id);// 本单位用taxstation_id
				map.put("user_id", user_id);// 本单位需要user_id
				EtaxJsonRequest mJsonRequest = EtaxJsonRequest.postRequest(
						URLs.getURL(app.getDomain(),"/v2/console/address_book_list"),
						requestSuccessListener(tag), requestErrorListener(), map);
				RequestManager.addRequest(mJsonRequest);
			} else if (tag == 1) {
				requsetFlag = 1;// 下级单位
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				// Uses the static result rather than the user's own station.
				map.put("taxstation_id", result);// 需要taxstation_id
				map.put("user_id", user_id);
				EtaxJsonRequest mJsonRequest = EtaxJsonRequest.postRequest(
						URLs.getURL(app.getDomain(),"/v2/console/address_book_list"),
						requestSuccessListener(tag), requestErrorListener(), map);
				RequestManager.addRequest(mJsonRequest);
			} else if (tag == 2) {
				requsetFlag = 2;// 分组
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("taxstation_id", result);// 需要taxstation_id
				map.put("user_id", user_id);
				EtaxJsonRequest mJsonRequest = EtaxJsonRequest.postRequest(
						URLs.getURL(app.getDomain(),"/v2/console/show_group_list"),
						requestSuccessListener(tag), requestErrorListener(), map);
				RequestManager.addRequest(mJsonRequest);
			} else if (tag == 3) {
				requsetFlag = 3;// resoult列表
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("taxstation_id", taxstation_id);
				map.put("user_id", user_id);
				EtaxJsonRequest mJsonRequest = EtaxJsonRequest.postRequest(URLs
						.getURL(app.getDomain(),"/v2/console/taxstation_list"),
						requestSuccessListener(tag), requestErrorListener(), map);
				RequestManager.addRequest(mJsonRequest);
			}else if (tag == 4) {//纳税人
				requsetFlag = 4;// 纳税人
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("taxstation_id", taxstation_id);
				// Sent as strings, e.g. "10" and "2" for the second page.
				map.put("pagesize", String.valueOf(pagesize));
				map.put("pagenumber", String.valueOf(pagenumber));
				map.put("access_token", access_token);
				map.put("user_id", user_id);
				EtaxJsonRequest mJsonRequest = EtaxJsonRequest.postRequest(
						URLs.getURL(app.getDomain(),"/v2/console/taxpayer_address_book_list"),
						requestSuccessListener(tag), requestErrorListener(), map);
				RequestManager.addRequest(mJsonRequest);
			}
		}
	}

	@SuppressWarnings("static-access")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				updateViewB();
			} else if (msg.what == 2) {
				updateViewX();
			} else if (msg.what == 3 && requset == 1) {
				if (GroupDataG.size() == 0) {
					// With no groups an empty list is bound, so the previous tab's entries do not
					// stay on screen.
					updateView();
				} else {
					updateViewG();
				}
			}else if (msg.what == 4) {
				mPullRefreshListView.onRefreshComplete();
				updateViewNsr();
			}else if(msg.what==6){
					// In taxpayer mode the spinner is stopped and the already loaded pages are
					// kept; the expandable list is emptied in every mode.
					if(position==4){
						mPullRefreshListView.onRefreshComplete();
						updateViewNsr();
					}
					updateView();
			}
		}
	};

	@Override
	public void onListBtnClick(View item, String tag, int position, int index) {
		String invitationTag = "1";
		if (tag.equals("b")) {
			mobile = GroupDataB.get(position).getchildBeanList().get(index)
					.getMobile();
			addressbook_name = GroupDataB.get(position).getchildBeanList()
					.get(index).getName();
		} else if (tag.equals("x")) {
			mobile = GroupDataX.get(position).getchildBeanList().get(index)
					.getMobile();
			addressbook_name = GroupDataX.get(position).getchildBeanList()
					.get(index).getName();
		} else if (tag.equals("g")) {
			mobile = GroupDataG.get(position).getchildBeanList().get(index)
					.getMobile();
			addressbook_name = GroupDataG.get(position).getchildBeanList()
					.get(index).getName();
		}else if(tag.equals("n")){
			invitationTag="2";
			mobile = ls_nrs.get(position).getMobile();
			addressbook_name = ls_nrs.get(position).getName();
		}

		// mobile and addressbook_name are fields the thread reads when it runs, so a quick second
		// click can replace them first.
		new InvitationNetThread(invitationTag).start();
	}

	/**
	 * Posts one invitation message to the entry chosen in onListBtnClick, using the invitation tag
	 * given to it.
	 */
	class InvitationNetThread extends Thread {
		String tag;

		public InvitationNetThread(String tag) {
			this.tag = tag;
		}

		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("access_token", access_token);
			map.put("mobile", mobile);
			map.put("addressbook_name", addressbook_name);
			map.put("tag", tag);
			EtaxJsonRequest mJsonRequest = EtaxJsonRequest.postRequest(
					URLs.getURL(app.getDomain(),"/v2/console/send_message"),
							requestInvitationSuccessListener(), 
							requestErrorListener(), map);
			RequestManager.addRequest(mJsonRequest);
			super.run();
		}
	}

	public Response.Listener<JSONObject> requestInvitationSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				// Dismisses any progress dialog still open, then shows success only for code 0.
				UIHelper.dissmissProgressDialog(pdDialog);
				if (jsonObj.optInt("code", -1) == 0) {
					UIHelper.ToastMessage(getActivity(), "发送成功", Toast.LENGTH_SHORT);
				} else {
					UIHelper.ToastMessage(getActivity(), "发送失败", Toast.LENGTH_SHORT);
				}
			}

		};
	}

	/**
	 * Type 1 hides the expandable list, shows the taxpayer list, sets position 4 and loads page 1;
	 * any other value restores the own-unit tab, shows the station bar and refetches own-unit
	 * data.
	 */
	public void changeView(int type) {
		if (type == 1) {
			expandableListView.setVisibility(View.GONE);
			actualListView.setVisibility(View.VISIBLE);
			rl_shuiju.setVisibility(View.GONE);
			rl_search1.setVisibility(View.GONE);
			pdDialog = UIHelper.showProgressDialog(context);
			position =4;
			pagenumber = 1;
			getDateNsr();
		} else {
			iv_benDanWei.setImageResource(R.drawable.addressbook_ben_select);
			iv_xiaJiDanWei.setImageResource(R.drawable.addressbook_xia);
			iv_group.setImageResource(R.drawable.addressbook_group);
			rl_search1.setVisibility(View.GONE);
			expandableListView.setVisibility(View.VISIBLE);
			actualListView.setVisibility(View.GONE);
			rl_shuiju.setVisibility(View.VISIBLE);
			pdDialog = UIHelper.showProgressDialog(context);
			new NetThread(0).start();// 请求本单位数据
			position=1;
		}
	}
	/**
	 * Opens a popup under the title that offers only the other mode; choosing it flips type,
	 * updates the title and header button, and calls changeView.
	 */
	class AddressClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(popupWindow !=null){
				popupWindow.dismiss();
				popupWindow =null;
			}
			final View viewPop=View.inflate(getActivity(), R.layout.title_pop, null);	
			 popupWindow = new PopupWindow(viewPop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
			 popupWindow.setOutsideTouchable(false);
			 popupWindow.setFocusable(true);
			 viewPop.setFocusableInTouchMode(true);
			 popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.more));
			 // The popup is twice the title's width and is shifted left by half of it, so it stays
			 // centered; e.g. a 100 px title gives a 200 px popup placed at -50.
			 popupWindow.setWidth(mHeaderTitle.getWidth()*2);
			 popupWindow.setHeight(mHeaderTitle.getHeight()+10);
			 popupWindow.setAnimationStyle(R.style.titlestyle);
			 popupWindow.showAsDropDown(mHeaderTitle, -mHeaderTitle.getWidth()/2, 0);
			 popupWindow.update();
			 ListView myListView=(ListView) viewPop.findViewById(R.id.lv_address);
			 List<String> ls=new ArrayList<String>();
			 ls.clear();
			 if(type==0){
				 ls.add("纳税人");
			 }else{
				 ls.add("税务局");
			 }
			 // The arrow turns on opening and again on a choice, so flag_up must flip each time to
			 // keep the direction in step.
			 if(flag_up){
					RotateAnimation animation = AnimationUtil.Anim(180, 0);
					iv_address.startAnimation(animation);
					animation.startNow();
					flag_up=false;
				}else{
					RotateAnimation animation = AnimationUtil.Anim(0, 180);
					iv_address.startAnimation(animation);
					animation.startNow();
					flag_up=true;
				}
			 myListView.setAdapter(new SimpleAdapter(getActivity(), ls));
			 myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					if(popupWindow !=null){
						popupWindow.dismiss();
						popupWindow =null;
					}
					if(flag_up){
						RotateAnimation animation = AnimationUtil.Anim(180, 0);
						iv_address.startAnimation(animation);
						animation.startNow();
						flag_up=false;
					}else{
						RotateAnimation animation = AnimationUtil.Anim(0, 180);
						iv_address.startAnimation(animation);
						animation.startNow();
						flag_up=true;
					}
					if(type==0){
						type=1;
						mHeaderTitle.setText("纳税人");
						main_head_right_addgroup.setVisibility(View.GONE);
					}else{
						type=0;
						mHeaderTitle.setText("税务局");
						// AddressBook.this is needed because the listener's position parameter
						// hides the field; the add-group button comes back only when the groups
						// tab was showing.
						if(AddressBook.this.position==3){
							main_head_right_addgroup.setVisibility(View.VISIBLE);
						}
					}
					(AddressBook.addressBook).changeView(type);
				}
			});
		}
	}
	/**
	 * 刷新数据
	 */
	public void freshview(){
		if(position==1){
			 new NetThread(0).start();// 请求本单位数据
		}else if(position==2){
			
		}else if(position==3){
			new NetThread(2).start();// 分组
		}else{
			getDateNsr();
		}
	}
	protected void updateView(){
		// Binds a cleared placeholder list so the expandable list shows as empty.
		GroupDataTem.clear();
		expandableAdapter = new ExpandableXAdapter(context, GroupDataTem, this,0, app.getDomain());
		expandableListView.setGroupIndicator(null);
		expandableListView.setAdapter(expandableAdapter);
		expandableAdapter.notifyDataSetChanged();
	}
}
