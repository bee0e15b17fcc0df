/*
 * Screen for creating an address-book group or editing an existing one; the intent extra "tag" set
 * to "1" selects edit mode, which preloads the group's name, id and members. Members are added by
 * opening AddressbookActivity and merging what it returns, and removed by swiping a row.
 * Submitting starts a NetThread that joins the member user ids and posts them with the group name,
 * to the add endpoint when creating or the change endpoint when editing. The Volley listeners then
 * close the progress dialog and either finish with result code 10 or show a network error.
 */
package com.sellaza.taxapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.adapter.AddGroupAdapter;
import com.sellaza.taxapp.bean.ChildBean;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.Logger;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.ToastUtil;
import com.sellaza.taxapp.util.UIHelper;
import com.sellaza.taxapp.util.Util;
import com.sellaza.taxapp.view.SwipeMenu;
import com.sellaza.taxapp.view.SwipeMenuCreator;
import com.sellaza.taxapp.view.SwipeMenuItem;
import com.sellaza.taxapp.view.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class AddGroupActivity extends BaseActivity implements View.OnClickListener {
	private EtaxApplication app;
	private TextView tv_title;
	private ImageView main_head_left, iv_add, iv_edit;
	private TextView tv_cancel, main_head_right;
	private SwipeMenuListView mListView;
	/**
	 * Current members; the swipe delete, the picker merge and the submit thread all read or change
	 * this one list.
	 */
	private List<ChildBean> listAddressbookBean = new ArrayList<ChildBean>();
	private EditText et_groupName;
	/**
	 * tag is the screen mode from the intent ("1" means edit); name and id are set only in edit
	 * mode, and id is sent as group_id.
	 */
	private String tag, name, id;
	private ProgressDialog pdDialog;
	private AddGroupAdapter addGroupAdapter;
	private SharedPreferencesUtils shareUtil;
	private String access_token,user_id, taxstation_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressbook_addgroup);
		initView();
	}

	private void initView() {
		app = (EtaxApplication) this.getApplication();
		shareUtil= SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		// Read once here and reused by both kinds of NetThread request.
		access_token=shareUtil.getString("access_token");
		taxstation_id=shareUtil.getString("taxstation_id");
		user_id=shareUtil.getString("user_id");
		tv_title = (TextView) findViewById(R.id.main_head_title);
		main_head_right = (TextView) findViewById(R.id.main_head_right);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		iv_edit = (ImageView) findViewById(R.id.iv_edit);
		main_head_left = (ImageView) findViewById(R.id.main_head_left);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		et_groupName = (EditText) findViewById(R.id.et_groupName);
		tv_title.setText("编辑群组");
		tv_cancel.setVisibility(View.VISIBLE);
		main_head_right.setVisibility(View.VISIBLE);
		mListView = (SwipeMenuListView) findViewById(R.id.listView);
		Intent intent = getIntent();
		tag = intent.getStringExtra("tag");
		if (tag.equals("1")) {
			name = intent.getStringExtra("name");
			id = intent.getStringExtra("id");
			et_groupName.setText(name);
			// Every member of the existing group is marked checked before the adapter is built.
			listAddressbookBean = (ArrayList<ChildBean>) intent
					.getSerializableExtra("group");
			for(ChildBean childBean:listAddressbookBean){
				childBean.setChecked(true);
			}
			addGroupAdapter = new AddGroupAdapter(getApplicationContext(),
					listAddressbookBean,app.getDomain());
			mListView.setAdapter(addGroupAdapter);
		}
		// Each row gets exactly one red swipe item, 90 dp wide, so the click listener below only
		// ever sees index 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		mListView.setMenuCreator(creator);
		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						switch (index) {
						case 0:// delete
							// position indexes listAddressbookBean, so the member is dropped only
							// locally; the server learns of it on the next submit.
							listAddressbookBean.remove(position);
							addGroupAdapter.notifyDataSetChanged();
							break;
						}
						// false : close the menu; true : not close the menu
						return false;
					}
				});

		iv_edit.setOnClickListener(this);
		main_head_left.setOnClickListener(this);
		main_head_right.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		iv_add.setOnClickListener(this);
	}

	/**
	 * Converts dp to pixels using the screen density, truncating the result: 90 dp on a
	 * density-2.0 screen gives 180.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		// Unlocks the name field for typing and opens the soft keyboard on it.
		if (v.getId() == R.id.iv_edit) {
			main_head_right.setVisibility(View.VISIBLE);
			tv_cancel.setVisibility(View.VISIBLE);
			et_groupName.setFocusable(true);
			et_groupName.setFocusableInTouchMode(true);
			et_groupName.setCursorVisible(true);
			et_groupName.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) et_groupName
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(et_groupName, 0);

		} else if (v.getId() == R.id.main_head_left) {
			finishActivity();
		} else if (v.getId() == R.id.tv_cancel) {
			finishActivity();
		} else if (v.getId() == R.id.main_head_right) {
			// A blank or spaces-only name is rejected before any request is made. Otherwise the
			// dialog stays up until one of the listeners dismisses it.
			if (!TextUtils.isEmpty(et_groupName.getText().toString().trim())) {
				pdDialog = UIHelper.showProgressMessageDialog(AddGroupActivity.this,
						"正在提交");
				if (tag.equals("1")) {
					new NetThread(1).start();
				} else {
					new NetThread(0).start();
				}
				
			} else {
				ToastUtil.toastDialog(this, "请输入群组名称", R.drawable.error);
			}
		} else if (v.getId() == R.id.iv_add) {
			// Request code 5; the current members are passed only when the list is non-empty.
			Intent intent = new Intent(getApplicationContext(),
					AddressbookActivity.class);
			intent.putExtra("tag", "1");
			if (listAddressbookBean.size() > 0) {
				intent.putExtra("list", (Serializable) listAddressbookBean);
			}
			startActivityForResult(intent, 5);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<ChildBean>childBeans=new ArrayList<ChildBean>();
		// a picker left without a result brings no data
		if (data != null && "1".equals(data.getStringExtra("tag"))) {// 选择成员
			ArrayList<ChildBean> list = (ArrayList<ChildBean>) data
					.getSerializableExtra("list");
			if (list != null && list.size() != 0) {
				// Merges by user_id: a picked member replaces any entry with the same id and is
				// appended at the end. For example, current [A, B] and picked [B, C] become [A, B,
				// C], with B taken from the picker. Any result carrying tag "1" is merged,
				// whatever its request code.
				for (ChildBean childBean : list) {
					for (ChildBean childBean2 : listAddressbookBean) {
						if (childBean.getUser_id().equals(
								childBean2.getUser_id())) {
							listAddressbookBean.remove(childBean2);
							break;
						}
					}
					listAddressbookBean.add(childBean);
				}
				// A new adapter is built on every merge, which also covers create mode, where no
				// adapter exists before the first pick.
				addGroupAdapter = new AddGroupAdapter(
						getApplicationContext(), listAddressbookBean,app.getDomain());
				mListView.setAdapter(addGroupAdapter);
				addGroupAdapter.notifyDataSetChanged();

			} else {
				Util.toastDialog(this, "没有选择任何人", R.drawable.error, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 请求成功的监听
	 * 
	 * @return
	 */
	public Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				// A missing code reads as -1. Only 0 counts as success, giving result code 10 and
				// closing the screen; any other code just leaves the dialog dismissed with no
				// message.
				if(jsonObj.optInt("code", -1)==0){
					Intent intent = new Intent(AddGroupActivity.this,
							MainActivity.class);
					setResult(10, intent);
					ToastUtil.toastDialog(AddGroupActivity.this, "完成",
							R.drawable.success);
					finishActivity();
				}

			}
		};
	}

	/**
	 * 请求失败的监听
	 * 
	 * @return
	 */
	public Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("demo map", "error");
				// Dismisses the dialog if one was shown, then shows a generic network error toast.
				if (pdDialog != null)
					pdDialog.dismiss();
				Util.toastDialog(AddGroupActivity.this, "网络不给力",
						R.drawable.error, Toast.LENGTH_SHORT);
			}
		};
	}

	/**
	 * Builds and queues one POST: tag 0 creates a group, and tag 1 edits the group whose id came
	 * from the intent. It reads listAddressbookBean and the name field while the UI thread can
	 * still change them.
	 */
	class NetThread extends Thread {
		private int tag;

		public NetThread(int i) {
			tag = i;
		}

		@Override
		public void run() {
			if (tag == 0) {
				// User ids are joined with commas and no trailing separator: ids 11, 12, 13 give
				// "11,12,13", and an empty list gives an empty string.
				StringBuffer sb = new StringBuffer();
				if (listAddressbookBean.size() > 0) {
					for (int i = 0; i < listAddressbookBean.size(); i++) {
						sb.append(listAddressbookBean.get(i).getUser_id());
						if (i != listAddressbookBean.size() - 1) {
							sb.append(",");
						}
					}
				} else {
					sb.append("");
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				// Creating sends the taxstation id, while editing sends group_id in its place.
				map.put("taxstation_id", taxstation_id);
				map.put("user_id", user_id);
				map.put("addressbook_id_str", sb.toString());
				map.put("group_name", et_groupName.getText().toString().trim());
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(
						URLs.getURL(app.getDomain(),"/v2/console/add_address_book_group"),
						requestSuccessListener(), requestErrorListener(), map);
				// The response arrives through the listeners built above, not in this thread.
				RequestManager.addRequest(request);

			} else if (tag == 1) {
				StringBuffer sb = new StringBuffer();
				if (listAddressbookBean.size() > 0) {
					for (int i = 0; i < listAddressbookBean.size(); i++) {
						sb.append(listAddressbookBean.get(i).getUser_id());
						if (i != listAddressbookBean.size() - 1) {
							sb.append(",");
						}
					}
				} else {
					sb.append("");
				}

				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("group_id", id);
				map.put("user_id", user_id);
				map.put("addressbook_id_str", sb.toString());
				map.put("group_name", et_groupName.getText().toString().trim());
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(
						URLs.getURL(app.getDomain(),"/v2/console/change_group"),
						requestSuccessListener(), requestErrorListener(), map);
				RequestManager.addRequest(request);
			}
			super.run();
		}
	}

}
