/*
 * Shows a checklist of menus fetched from the server, lets the user tick them one by one or all at
 * once, and posts the ticked menus back before opening MainActivity. onResume starts NetThread
 * with tag 1, which posts the list request; its success listener rebuilds ls and sends what = 1 to
 * mHandler, whose updateView binds or refreshes the adapter. sure starts NetThread with tag 2,
 * which joins the ticked beans into comma lists; a code 0 reply saves the two login flags and
 * opens MainActivity. ls is the one list shared by the thread, the listeners, the select-all box
 * and the adapter.
 */
package com.sellaza.taxapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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

/**
 * 权限列表
 * 
 */
public class JurisdictionActivity extends Activity implements View.OnClickListener {
	/**
	 * 全选
	 */
	private CheckBox checkbox;
	/**
	 * Stays null until sure is first called; the listeners and updateView dismiss it.
	 */
	private ProgressDialog pdDialog;

	protected int requestag;

	/**
	 * 系统SharedPreferences
	 */
	private SharedPreferencesUtils spUtils;

	/**
	 * 退出按钮时间
	 */
	private long exitTimeMillis = System.currentTimeMillis();

	// 获取到access_token
	private String access_token;
	protected String user_id;

	private EtaxApplication app;

	public String deviceToken = "";

/**账号名，电话*/
	public String telephone, md5password, city_id;
	/**密码*/
	protected String password;
	protected String qq_access_token;
	protected String weiboId;
	protected String userToken;
	protected String userServerId;
	protected String userExpires;
	/**用户名*/
	protected String userName;
	protected String sex;
	
	protected String icon;
	protected int boundingTax;
	private EditText edt_userPhone;
	/**登录明文密码*/
	private EditText edt_logIn_psw;
	private ListView lv_jurisdiction;
	private TextView search_password, txt_register;
	private ImageView img_login;
	private JurisdictionAdapter jurisdictionAdapter;
	// 权限菜单列表
	private List<JurisdictionBean> ls = new ArrayList<JurisdictionBean>();
	protected String taxstation_id;
	protected String taxstation_name;

	/**
	 * Only what == 1, sent after a list reply, refreshes the view; submit replies and failures
	 * send 0, which is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				updateView();
			}
		}
	};
	private String pushId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jurisdiction);
		// spUtils must be set before initView, which reads the request parameters from it.
		spUtils = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		app = (EtaxApplication) getApplication();
		initView();
	}

	private void initView() {
		// Read once per onCreate; NetThread uses these fields as request parameters.
		user_id = spUtils.getString("user_id");
		access_token = spUtils.getString("access_token");
		taxstation_id = spUtils.getString("taxstation_id");
		lv_jurisdiction = (ListView) findViewById(R.id.lv_jurisdiction);
		checkbox = (CheckBox) findViewById(R.id.iv_all_select);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// With an empty list, toggling the select-all box changes nothing. Otherwise, with
				// three menus, ticking it sets all three beans checked and redraws the rows from
				// the beans.
				if (ls.size() > 0) {
					if (isChecked) {
						for (int i = 0; i < ls.size(); i++) {
							ls.get(i).setChecked(true);
						}
						jurisdictionAdapter.notifyDataSetChanged();
					} else {
						for (int i = 0; i < ls.size(); i++) {
							ls.get(i).setChecked(false);
						}
						jurisdictionAdapter.notifyDataSetChanged();
						// 遍历list的长度，将已选的设为未选
					}
				}
			}
		});
		
		
	}

	/**
	 * Submits whatever is ticked now; with nothing ticked, both id strings are sent empty.
	 */
	public void sure(View view) {
		pdDialog = UIHelper.showProgressDialog(JurisdictionActivity.this);
		new NetThread(2).start();
	}
	
	/**
	 * Skips the submission but sets the same two flags as a successful submit, then opens
	 * MainActivity and closes this screen.
	 */
	public void step(View view) {

		spUtils.setValue("isqx", true);
		spUtils.setValue("Login", true);
		Intent intent = new Intent(JurisdictionActivity.this, MainActivity.class);
		startActivity(intent);
		JurisdictionActivity.this.finish();
		return;
	}

	public void onClick(View v) {


	}
	
	/**
	 * 更新界面
	 */
	protected void updateView() {
		UIHelper.dissmissProgressDialog(pdDialog);
		// The adapter is built on the first list reply. Because it holds ls itself, later replies
		// only need notifyDataSetChanged.
		if (jurisdictionAdapter == null) {
			jurisdictionAdapter = new JurisdictionAdapter(JurisdictionActivity.this, ls);
			lv_jurisdiction.setAdapter(jurisdictionAdapter);
		}

		jurisdictionAdapter.notifyDataSetChanged();
	}


	@Override
	protected void onResume() {
		// Runs on every resume, so coming back to this screen refetches the list. The new beans
		// replace the old ones, and ticks made before are lost.
		new NetThread(1).start();
		super.onResume();
	}

	// requestag：本次请求的tag，1 菜单列表，2 提交
	private Response.Listener<JSONObject> requestSuccessListener(final int requestag) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				Message msg = new Message();
				// Each request gets its own listener, and requestag is the tag of the NetThread
				// that sent the request this reply answers.
				if ((jsonObj.optInt("code", -1) == 0) && requestag == 1) {
					ls.clear();
					JSONArray arr = jsonObj.optJSONArray("items");
					// Each item becomes one bean. Missing keys get optString's default rather than
					// an exception.
					for (int i = 0; i < arr.length(); i++) {
						JSONObject menuObj = arr.optJSONObject(i);
						JurisdictionBean jb = new JurisdictionBean();
						jb.setMenu_id(menuObj.optString("menu_id"));
						jb.setMenu_name(menuObj.optString("menu_name"));
						jb.setParent_id(menuObj.optString("parent_id"));
						jb.setJurisdiction(menuObj.optString("power"));
						ls.add(jb);
					}
					msg.what = 1;
				} else if ((jsonObj.optInt("code", -1) == 0) && requestag == 2) {
					Util.toastDialog(JurisdictionActivity.this, "提交成功", R.drawable.success, Toast.LENGTH_SHORT);
					spUtils.setValue("isqx", true);
					spUtils.setValue("Login", true);
					Intent intent = new Intent(JurisdictionActivity.this,
							MainActivity.class);
					startActivity(intent);
					// Finishes the login screen through its static reference as well as this one,
					// so back from MainActivity returns to neither; it is null when the login came
					// from LogInActivity or the registration.
					if (LogInSimpleActivity.activity != null)
						LogInSimpleActivity.activity.finish();
					JurisdictionActivity.this.finish();
	

					msg.what = 0;
				} else {
					// Any other code, or a missing code (read as -1), ends here; only code 9 shows
					// a message to the user.
					if (pdDialog != null)
						pdDialog.dismiss();
					if (jsonObj.optInt("code", -1) == 9) {
						Util.toastDialog(JurisdictionActivity.this, "获取失败", R.drawable.error, Toast.LENGTH_SHORT);
					}
					msg.what = 0;
				}
				// Sent for every reply, even after the submit path has finished the activity.
				mHandler.sendMessage(msg);
			}
		};
	}

	/**
	 * Shared by both requests. It sends no message to mHandler, so the list shown stays as it was.
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (pdDialog != null)
					pdDialog.dismiss();
				Util.toastDialog(JurisdictionActivity.this, "网络问题", R.drawable.error, Toast.LENGTH_SHORT);
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 权限菜单列表Adapter
	 * 
	 */
	class JurisdictionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the live size of the shared list, so it follows changes made through ls.
			return listJurisdictionBean.size();
		}

		@Override
		public Object getItem(int position) {
			return listJurisdictionBean.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private HashMap<Integer, Boolean> isSelected;
		private List<JurisdictionBean> listJurisdictionBean;
		private Context context;

		public JurisdictionAdapter(Context context,
				List<JurisdictionBean> listJurisdictionBean) {
			this.listJurisdictionBean = listJurisdictionBean;
			this.context = context;
			isSelected = new HashMap<Integer, Boolean>();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates a row only when none is recycled; a recycled row brings its holder back
			// through its tag.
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
				viewHolder = (ViewHolder) (convertView.getTag());
			}
			
			viewHolder.tv_name.setText(listJurisdictionBean.get(position)
					.getMenu_name());
			// Set on every bind because recycled rows still show the checkbox state of the bean
			// they showed before.
			viewHolder.checkBox.setChecked(listJurisdictionBean.get(position)
					.isChecked());
			// A fresh listener bound to this position is attached on each bind, so a reused
			// checkbox toggles the right bean. A click listener is used because the setChecked
			// call above does not fire it.
			viewHolder.checkBox.setOnClickListener(new chcekBoxClick(position));
			return convertView;
		}

		class ViewHolder {
			private TextView tv_name;// 菜单名称
			private CheckBox checkBox;// 对应的Checkbox
		}

		class chcekBoxClick implements View.OnClickListener {
			private int childPosition;

			public chcekBoxClick(int childPosition) {
				this.childPosition = childPosition;
			}

			@Override
			public void onClick(View v) {
				JurisdictionBean jurisdictionBean = listJurisdictionBean
						.get(childPosition);
				// The bean holds the state, and the redraw makes the checkbox show it again.
				jurisdictionBean.changeChecked();
				notifyDataSetChanged();
			}
		}
	}

	class NetThread extends Thread {
		Message msg = new Message();
		private int tag = 0;

		public NetThread(int tag) {
			this.tag = tag;
		}

		public void run() {
			super.run();
			// A tag other than 1 or 2 sends nothing.
			if (tag == 1) {
				// The success listener is given tag 1 as well, so the menu list response is read
				// as such whenever it arrives.
				requestag = 1;
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("taxstation_id", taxstation_id);
				map.put("user_id", user_id);
				// The list request is sent with flag "0".
				map.put("flag", "0");
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(
						URLs.getURL(app.getDomain(), "/v2/console/get_menu_list"),
						requestSuccessListener(tag), requestErrorListener(), map);
				RequestManager.addRequest(request);

			} else if(tag == 2){
				// Only the reply to this request is handled as a submit; a list response arriving
				// later is still read as the list.
				requestag = 2;
				StringBuffer menu_id_str = new StringBuffer();
				StringBuffer menu_parent_id_str = new StringBuffer();

				// 已选菜单以逗号分隔拼接
				boolean first = true;
				for (int i = 0; i < ls.size(); i++) {
					JurisdictionBean bean = ls.get(i);
					if (bean.isChecked()) {
						if (!first) {
							menu_id_str.append(",");
							menu_parent_id_str.append(",");
						}
						first = false;
						menu_id_str.append(bean.getMenu_id());
						menu_parent_id_str.append(bean.getParent_id());
					}
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("menu_id_str", menu_id_str.toString());
				map.put("menu_parent_id_str", menu_parent_id_str.toString());
				map.put("user_id", user_id);
				// Posted with tag 2, so the success listener handles the reply as a submit.
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(
						URLs.getURL(app.getDomain(), "/v2/console/add_usermenu_rel"),
						requestSuccessListener(tag), requestErrorListener(), map);
				RequestManager.addRequest(request);
			}
		}
	}
}
