/*
 * Shows one complaint or report passed in the "bean" extra and offers two actions. Replying opens
 * ReplyActivity with type "3". Reassigning opens AddressbookActivity so staff can be picked. When
 * the picker returns a non-empty selection, NetThread joins the chosen user ids and posts them
 * with the complaint id and category; a failure code or a network error shows a toast, while
 * success only dismisses the spinner.
 */
package com.sellaza.taxapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.ChildBean;
import com.sellaza.taxapp.bean.ComplainBean;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.UIHelper;
import com.sellaza.taxapp.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 查看某个人投诉反馈详细信息
 *
 */
public class ComplainDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private EtaxApplication app;
	private SharedPreferencesUtils spUtils;
	private TextView main_head_title, tv_taxName, tv_name, tv_time, tv_type,
			tv_content, tv_reply, tv_change;
	private ImageView main_head_left;
	private ProgressDialog pdDialog;
	private ComplainBean bean;
	/**
	 * Selection returned by the address book; it is replaced on each result and read by NetThread,
	 * so it must be set before the thread starts.
	 */
	private ArrayList<ChildBean> list = new ArrayList<ChildBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complain_details);
		spUtils = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		app = (EtaxApplication) getApplication();
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		main_head_title = (TextView) findViewById(R.id.main_head_title);
		tv_taxName = (TextView) findViewById(R.id.tv_taxName);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_reply = (TextView) findViewById(R.id.tv_reply);
		tv_change = (TextView) findViewById(R.id.tv_change);

		main_head_left = (ImageView) findViewById(R.id.main_head_left);
		main_head_title.setText("投诉举报详情");
		main_head_left.setOnClickListener(this);
		tv_reply.setOnClickListener(this);
		tv_change.setOnClickListener(this);
		main_head_left.setVisibility(View.VISIBLE);
		// The bean must be present in the intent; its fields fill the header views.
		bean = (ComplainBean) intent.getSerializableExtra("bean");
		tv_name.setText("(" + bean.getSend_name() + ")");
		tv_time.setText(bean.getSub_time());
		tv_type.setText("反馈类型:" + bean.getTitle());
		tv_content.setText(bean.getContent());

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.main_head_left) {
			finishActivity();
		} else if (view.getId() == R.id.tv_change) {
			// 转派给本局的工作人员，和反馈详情一样从通讯录选人
			Intent intent = new Intent(getApplicationContext(),
					AddressbookActivity.class);
			// Tag "2" and the complaint's category are passed to the picker; the result is
			// recognised by its tag, not by request code 6.
			intent.putExtra("tag", "2");
			intent.putExtra("cate_id", bean.getCate_id());
			startActivityForResult(intent, 6);
			overridePendingTransition(R.anim.in, R.anim.out);

		} else if (view.getId() == R.id.tv_reply) {
			Intent intent = new Intent(getApplicationContext(),
					ReplyActivity.class);
			// 投诉举报的回复类型为"3"
			intent.putExtra("type", "3");
			intent.putExtra("bean", bean);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回时可能没有数据
		if (data != null && "1".equals(data.getStringExtra("tag"))) {
			list = (ArrayList<ChildBean>) data.getSerializableExtra("list");

			// An empty or missing selection stops here with a toast and sends no request.
			if (list == null || list.size() == 0) {
				Util.toastDialog(this, "没有选择任何人", R.drawable.error,
						Toast.LENGTH_SHORT);
				return;
			}
			// The spinner stays up until one of the listeners dismisses it.
			pdDialog = UIHelper.showProgressMessageDialog(this, "正在转派");
			NetThread thread = new NetThread();
			thread.start();

		}
	}

	public Response.Listener<JSONObject> requestSuccessListener() {

		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				// Only a nonzero or missing code gives feedback; success shows no toast.
				if (jsonObj.optInt("code", -1) != 0) {
					if (pdDialog != null) {
						pdDialog.dismiss();
					}
					Util.toastDialog(ComplainDetailsActivity.this, "转派失败",
							R.drawable.error, Toast.LENGTH_SHORT);
				}

			}

		};

	}

	public Response.ErrorListener requestErrorListener() {

		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (pdDialog != null) {
					pdDialog.dismiss();
				}
				Util.toastDialog(ComplainDetailsActivity.this, "网络不给力",
						R.drawable.error, Toast.LENGTH_SHORT);

			}

		};
	}

	/**
	 * Ids are joined with commas and no trailing separator, so users 5, 8 and 12 become "5,8,12".
	 * The session values are read from preferences at send time, not cached.
	 */
	class NetThread extends Thread {
		@Override
		public void run() {
			super.run();
			// 选中的人的用户id以逗号分隔
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				buffer.append(list.get(i).getUser_id());
				if (i != list.size() - 1) {
					buffer.append(",");
				}
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("access_token", spUtils.getString("access_token"));
			map.put("taxstation_id", spUtils.getString("taxstation_id"));
			map.put("user_id", spUtils.getString("user_id"));
			map.put("send_user_id", buffer.toString());
			map.put("complaint_report_id", bean.getComplain_id());
			map.put("cate_id", bean.getCate_id());
			EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(
					app.getDomain(), "/v2/console/add_send_user"),
					requestSuccessListener(), requestErrorListener(), map);
			RequestManager.addRequest(request);

		}

	}

}
