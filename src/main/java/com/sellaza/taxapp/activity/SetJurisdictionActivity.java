/*
 * Loads the current user's list of menu functions from the server, shows each one with a checkbox,
 * and sends the checked set back. initView reads access_token, taxstation_id and user_id from
 * shared preferences and then starts NetThread(1), which posts to get_menu_list. The success
 * listener rebuilds ls and sends message 1 to mHandler, which refreshes the adapter. The same ls
 * is read and changed by the adapter, by the select-all checkbox and by NetThread(2). NetThread(2)
 * posts the checked ids to add_usermenu_rel when the header's right text is tapped, and a code-0
 * reply to that shows a toast and closes the screen.
 */
package com.sellaza.taxapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.JurisdictionBean;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.UIHelper;
import com.sellaza.taxapp.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 功能开通申请
 * 
 */
public class SetJurisdictionActivity extends BaseActivity implements
		View.OnClickListener {
	// 标题：
	private TextView main_head_title;
	private ImageView img_login;
	// 标题左边；
	private ImageView main_head_left;
	private TextView main_head_right;
	// 进度
	private ProgressDialog pdDialog;
	// 忘记密码
	private TextView search_password;
	// 注册：
	private TextView txt_register;
	// 退出：
	private long exitTimeMillis = System.currentTimeMillis();
	// 格式化手机号：
	public String telephone;
	// MD5转化密码：
	public String md5password;
	// 调取后台数据的请求标志：
	public int requestag;
	/**
	 * access_token is read in initView and sent with both requests.
	 */
	public String city_id, access_token;
	// 输入电话号码：
	private EditText edt_userPhone;
	// 输入登陆密码：
	private EditText edt_logIn_psw;
	public String deviceToken = "";
	private SharedPreferencesUtils spUtils;
	private String pushId;
	private ListView lv_jurisdiction;
	/**
	 * One list instance is shared with the adapter. The success listener clears and refills it in
	 * place, so the adapter keeps reading the same object.
	 */
	private List<JurisdictionBean> ls = new ArrayList<JurisdictionBean>();
	// 数据适配器：
	private JurisdictionAdapter jurisdictionAdapter;
	// 选择复选框：
	private CheckBox checkbox;

	/**
	 * taxstation_id is sent only with the list request, while user_id is sent with both requests.
	 */
	protected String taxstation_id;

	protected String user_id;
	protected int boundingTax;
	protected String icon;
	protected int loginFlag;
	protected String password;
	protected String qq_access_token;
	protected String sex;
	protected String taxstation_name;
	protected String userExpires;
	protected String userName;
	protected String userServerId;
	protected String userToken;
	protected String weiboId;
	private EtaxApplication app;
	/**
	 * 首先加载的方法:
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setjurisdiction);
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		app = (EtaxApplication) getApplication();
		initView();
	}

	/**
	 * 初始化控件和按钮
	 */
	private void initView() {
		main_head_title = (TextView) this.findViewById(R.id.main_head_title);
		main_head_left = (ImageView) this.findViewById(R.id.main_head_left);
		main_head_right = (TextView) this.findViewById(R.id.main_head_right);
		access_token = spUtils.getString("access_token");		
		taxstation_id = spUtils.getString("taxstation_id");	
		user_id = spUtils.getString("user_id");		
		main_head_title.setText("功能开通申请");
		main_head_left.setOnClickListener(this);
		main_head_left.setVisibility(View.VISIBLE);
		main_head_right.setVisibility(View.VISIBLE);
		main_head_right.setText("完成");
		main_head_right.setOnClickListener(this);
		// The adapter is built over the still-empty ls, so the list shows nothing until the first
		// reply arrives.
		jurisdictionAdapter = new JurisdictionAdapter(this, ls);
		lv_jurisdiction = (ListView) this.findViewById(R.id.lv_jurisdiction);
		// 选择复选框：
		checkbox = (CheckBox) this.findViewById(R.id.iv_all_select);
		lv_jurisdiction.setAdapter(jurisdictionAdapter);
		// The list request is started before the select-all listener is set. Ticking the box
		// before the reply comes does nothing, because ls is still empty.
		new NetThread(1).start();
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// On an empty list the box changes state but no item or adapter is touched.
				// Otherwise every item takes the box's state. Toggling single items never updates
				// this box.
				if(ls.size()>0){
					if (isChecked == true) {
						for (int i = 0; i < ls.size(); i++) {
							ls.get(i).setChecked(true);
						}

						jurisdictionAdapter.notifyDataSetChanged();
					} else {
						for (int i = 0; i < ls.size(); i++) {
							ls.get(i).setChecked(false);
						}
						jurisdictionAdapter.notifyDataSetChanged();
					}
				}
				

			}
		});
	}

	/**
	 * 点击事件的回掉监听
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.main_head_left) {
			this.finishActivity();
		} else if (view.getId() == R.id.main_head_right) {
			// Every tap starts a new submit with whatever ls holds at that moment. If nothing is
			// checked or the list has not loaded, both id strings are sent empty.
			new NetThread(2).start();
		}

	}

	/*
	 * 更新界面
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only message 1, which the list load sends, triggers a refresh. Message 0 from a
			// submit or a failure is ignored.
			switch (msg.what) {

			case 1:
				updateView();
				break;
			}
		}
	};

	/*
	 * 
	 * 更新界面
	 */
	protected void updateView() {
		UIHelper.dissmissProgressDialog(pdDialog);
		if (jurisdictionAdapter == null) {
			jurisdictionAdapter = new JurisdictionAdapter(this, ls);
			lv_jurisdiction.setAdapter(jurisdictionAdapter);
		}
		// Runs on the main thread through mHandler, after the success listener has refilled ls.
		jurisdictionAdapter.notifyDataSetChanged();
	}

	/**
	 * 请求成功监听
	 * 
	 * @param requestag 本次请求的tag，1 菜单列表，2 提交
	 * @return
	 */
	private Response.Listener<JSONObject> requestSuccessListener(final int requestag) {
		// Volley delivers this callback on the main thread, so ls is cleared and refilled on the
		// same thread the adapter reads from. The handler message only delays the notify.
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				// 当做成bean的操作
				Message msg = new Message();
				// requestag is the kind of the request that this reply answers and decides how it
				// is read.
				if (jsonObj.optInt("code", -1) == 0
						&& requestag == 1) {
					// Clearing first means a repeated load replaces the items instead of appending
					// to them.
					ls.clear();
					JSONArray optJSONArray = jsonObj.optJSONArray("items");
					for (int i = 0; i < optJSONArray.length(); i++) {
						JSONObject optJSONObject = optJSONArray.optJSONObject(i);
						JurisdictionBean b= new JurisdictionBean();
						b.setMenu_id(optJSONObject.optString("menu_id"));
						b.setMenu_name(optJSONObject.optString("menu_name"));
						b.setParent_id(optJSONObject.optString("parent_id"));
						// optString gives "" for a missing key, so only a power of exactly "1"
						// starts an item checked. For example, "0" or a missing power starts
						// unchecked. The raw string is still kept through setJurisdiction.
						String jd=optJSONObject.optString("power");
						if(jd.equals("1")){
							b.setChecked(true);
						}else{
							b.setChecked(false);
						}
						b.setJurisdiction(jd);
						ls.add(b);
					}
					msg.what = 1;
				} else if (jsonObj.optInt("code", -1) == 0
						&& requestag == 2) {
					// 提交成功：
					Util.toastDialog(SetJurisdictionActivity.this,
							"提交成功", R.drawable.success,Toast.LENGTH_SHORT);

					// Closes the screen after a successful submit. The msg.what of 0 sent next
					// makes the handler do nothing.
					finishActivity();

					msg.what = 0;
				} else {

					if (pdDialog != null) {
						pdDialog.dismiss();
					}

					// A missing code defaults to -1. Only code 9 shows a toast, so any other
					// non-zero code ends with no message to the user.
					if (jsonObj.optInt("code", -1) == 9) {
						Util.toastDialog(SetJurisdictionActivity.this,
								"获取失败", R.drawable.error,Toast.LENGTH_SHORT);
					}
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}
		};
	}

	/**
	 * 数据请求失败监听
	 * 
	 * @return
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error a toast is shown and ls is left as it was. No handler message
				// is sent.
				if (pdDialog != null) {
					pdDialog.dismiss();
				}
				Util.toastDialog(SetJurisdictionActivity.this,
						"网络问题", R.drawable.error,Toast.LENGTH_SHORT);
			}
		};
	}

	/**
	 * 功能权限列表的适配器：
	 * 
	 * 
	 */
	class JurisdictionAdapter extends BaseAdapter {
		/**
		 * This holds the same list object the activity passes in (ls), not a copy.
		 */
		private List<JurisdictionBean> listJurisdictionBean;
		private Context context;
		// 用来控制CheckBox的选中状况
		private HashMap<Integer, Boolean> isSelected;

		public JurisdictionAdapter(Context context,
				List<JurisdictionBean> listJurisdictionBean) {
			this.listJurisdictionBean = listJurisdictionBean;
			this.context = context;
			isSelected = new HashMap<Integer, Boolean>();
		}

		public int getCount() {
			return listJurisdictionBean.size();
		}

		public Object getItem(int position) {
			return listJurisdictionBean.get(position);
		}

		public long getItemId(int position) {
			// Item ids are simply the positions.
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are recycled, and the ViewHolder is stored as the view tag so child lookups
			// happen only once per inflated row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.jurisdiction_child, null);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_child_text);
				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tv_name.setText(listJurisdictionBean.get(position)
					.getMenu_name());
			// The checkbox state is set from the bean on every bind, because a recycled row still
			// carries the state of the item it showed before.
			viewHolder.checkBox.setChecked(listJurisdictionBean.get(position)
					.isChecked());
			// 为checkBox的点击事件绑定点击事件
			viewHolder.checkBox.setOnClickListener(new chcekBoxClick(position));
			return convertView;
		}

		class ViewHolder {
			private TextView tv_name;
			private CheckBox checkBox;

		}

		class chcekBoxClick implements View.OnClickListener {
			private int childPosition;

			public chcekBoxClick(int childPosition) {
				this.childPosition = childPosition;
			}

			@Override
			public void onClick(View view) {
				JurisdictionBean jurisdictionBean = listJurisdictionBean
						.get(childPosition);
				// After the bean is flipped, notifyDataSetChanged re-binds the rows so every
				// checkbox matches its bean.
				jurisdictionBean.changeChecked();// 点击一次改变一次值
				notifyDataSetChanged();
			}

		}

	}

	/**
	 * 请求网络的线程
	 * 
	 * 
	 * 
	 */
	class NetThread extends Thread {
		// 消息：
		Message msg = new Message();
		// 标记
		private int tag = 0;

		/**
		 * 构造函数
		 * 
		 * @param tag
		 */
		public NetThread(int tag) {
			// A tag of 1 loads the list and 2 submits it. Any other value makes run do nothing.
			this.tag = tag;
		}

		/**
		 * 请求网络
		 */
		@Override
		public void run() {
			super.run();
			// This thread only builds the parameters and hands the request to RequestManager. The
			// reply comes back through the two listeners.
			if (tag==1) {
				// The success listener is given the tag as well, so it knows how to read the
				// reply whichever request was started last.
				requestag = 1;
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("taxstation_id", taxstation_id);
				map.put("user_id", user_id);
				map.put("flag", "1");
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs
						.getURL(app.getDomain(), "/v2/console/get_menu_list"), requestSuccessListener(tag),
						requestErrorListener(), map);
				RequestManager.addRequest(request);
			}else if (tag==2) {
				requestag = 2;
				StringBuffer menu_id_str=new StringBuffer(); 
				StringBuffer menu_parent_id_str=new StringBuffer(); 
				// Example: where the checked items have ids 3 and 7, this gives "3,7", with
				// parent ids in the same order. The two strings
				// must keep matching entries index for index.
				for (int i = 0; i < ls.size(); i++) {
					JurisdictionBean bean = ls.get(i);
					if (bean.isChecked()) {							
						// A comma is added only when an id is already present, so neither string
						// begins or ends with a comma.
						if (menu_id_str.length()>0) {
							menu_id_str.append(",");
							menu_parent_id_str.append(",");	
							}
						menu_id_str.append(bean.getMenu_id());
						menu_parent_id_str.append(bean.getParent_id());
						}					
					}
				// The submit sends user_id but not taxstation_id.
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("menu_id_str", menu_id_str.toString());
				map.put("menu_parent_id_str", menu_parent_id_str.toString());
				map.put("user_id", user_id);
				
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs
						.getURL(app.getDomain(), "/v2/console/add_usermenu_rel"), requestSuccessListener(tag),
						requestErrorListener(), map);
				RequestManager.addRequest(request);
			}
			
		}
		
	}

}
