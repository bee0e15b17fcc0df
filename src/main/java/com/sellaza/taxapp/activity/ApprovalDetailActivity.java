/*
 * Shows one approval request, passed in as a serialized bean under "bean", and lets the user
 * approve or reject it. onCreate starts a NetThread with tag 3, whose request fetches the detail.
 * Its success listener fills the text views and the picture, and stores sqrid, send_name and
 * taxpayer_code. The yes and no taps depend on those three fields: a tap is ignored until sqrid is
 * set, and after that a NetThread with tag 1 or 2 posts the decision to a second endpoint. A
 * successful decision hides the bottom bar and shows the approved or rejected stamp without
 * reloading.
 */
package com.sellaza.taxapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.ApprovalBean;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.AnimationUtil;
import com.sellaza.taxapp.util.BitmapUtil;
import com.sellaza.taxapp.util.Logger;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.UIHelper;
import com.sellaza.taxapp.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 审批信息详情页面
 */
public class ApprovalDetailActivity extends BaseActivity implements View.OnClickListener {
	private ApprovalBean bean;
	private TextView title;
	private ImageView back;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_data;
	private TextView tv_name3;
	private TextView tv_name5;
	private TextView tv_name7;
	private TextView tv_name9;
	private TextView tv_name11;
	private TextView tv_name13;
	private TextView tv_name15;
	private TextView tv_name17;
	private ImageView iv_down;
	private RelativeLayout rl_title;
	private ImageView iv_djz;
	private TextView tv_titlename;
	/**
	 * Whether the basic-info section is expanded; only taps on rl_title flip it.
	 */
	private boolean isopen = false;
	private RelativeLayout rl_bottom;
	private TextView yes;
	private TextView no;
	private LinearLayout ll_basemsg;
	private ImageView iv_tag;
	private String access_token;
	private String user_id;
	/**
	 * Stays null until the detail response arrives; onClick treats null as not ready and sends
	 * nothing.
	 */
	private String sqrid;
	private EtaxApplication app;
	/**
	 * Sent as "sqrxm" with a decision.
	 */
	protected String send_name;
	private String taxpayer_code;
	/**
	 * Tracks the arrow's rotation separately from isopen. Both start false and flip on the same
	 * tap, so the arrow sits rotated 180 degrees exactly while the section is open.
	 */
	private boolean flag;
	/**
	 * Set by each NetThread before queueing its request. Its success listener is given the same
	 * tag and branches on it: 3 fills the detail, 1 or 2 applies a decision.
	 */
	private int requestTag = 0;
	private SharedPreferencesUtils spUtils;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * Opened only by the yes and no taps, but dismissed by both listeners on every response.
	 */
	protected ProgressDialog pdDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approval_detail);
		// The bean must be present, because initView reads its type and taxpayer name straight
		// away.
		bean = (ApprovalBean) getIntent().getSerializableExtra("bean");
		initView();
		new NetThread(3).start();
	}

	private void initView() {
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		app = (EtaxApplication) getApplication();
		access_token = spUtils.getString("access_token");
		user_id = spUtils.getString("user_id");
		iv_tag = (ImageView) findViewById(R.id.iv_tag);
		title = (TextView) findViewById(R.id.main_head_title);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_titlename.setText(bean.getTaxpayer_name());
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		// Type "0" makes the decision bar visible, while "1" and "2" show the approved or rejected
		// stamp from the start. Other values leave both as the layout sets them.
		if (bean.getType().equals("0")) {
			rl_bottom.setVisibility(View.VISIBLE);
		}
		if (bean.getType().equals("1")) {
			iv_tag.setImageResource(R.drawable.approvalyes);
			iv_tag.setVisibility(View.VISIBLE);
		}
		if (bean.getType().equals("2")) {
			iv_tag.setImageResource(R.drawable.approvalno);
			iv_tag.setVisibility(View.VISIBLE);
		}
		yes = (TextView) findViewById(R.id.tv_btyes);
		no = (TextView) findViewById(R.id.tv_btno);
		iv_down = (ImageView) findViewById(R.id.iv_down);
		title.setText("审批");
		title.setVisibility(View.VISIBLE);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_data = (TextView) findViewById(R.id.tv_data);
		iv_djz = (ImageView) findViewById(R.id.iv_djz);
		tv_name3 = (TextView) findViewById(R.id.tv_name3);
		tv_name5 = (TextView) findViewById(R.id.tv_name5);
		tv_name7 = (TextView) findViewById(R.id.tv_name7);
		tv_name9 = (TextView) findViewById(R.id.tv_name9);
		tv_name11 = (TextView) findViewById(R.id.tv_name11);
		tv_name13 = (TextView) findViewById(R.id.tv_name13);
		tv_name15 = (TextView) findViewById(R.id.tv_name15);
		tv_name17 = (TextView) findViewById(R.id.tv_name17);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		ll_basemsg = (LinearLayout) findViewById(R.id.ll_basemsg);
		rl_title.setOnClickListener(this);
		yes.setOnClickListener(this);
		no.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.main_head_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		// Images are cached in memory and on disk, stretched to the view, and drawn with 8 px
		// rounded corners. The djz drawable shows while loading or when the URI is empty.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).decodingOptions(BitmapUtil.getOptions())
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).showImageForEmptyUri(R.drawable.djz)
				.showImageOnLoading(R.drawable.djz).displayer(new RoundedBitmapDisplayer(8)).build();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_title) {
			// First tap: isopen false shows the section, and flag false rotates the arrow from 0
			// to 180 and sets flag true. The second tap reverses both.
			if (!isopen) {
				ll_basemsg.setVisibility(View.VISIBLE);
				isopen = true;
			} else {
				ll_basemsg.setVisibility(View.GONE);
				isopen = false;
			}
			if (flag) {
				RotateAnimation animation = AnimationUtil.Anim(180, 0);
				iv_down.startAnimation(animation);
				animation.startNow();
				flag = false;
			} else {
				RotateAnimation animation = AnimationUtil.Anim(0, 180);
				iv_down.startAnimation(animation);
				animation.startNow();
				flag = true;
			}
		} else if (v.getId() == R.id.tv_btyes && sqrid != null) {
			// The dialog is opened before posting and closed by either listener. Until the detail
			// has arrived and filled sqrid, a tap sends nothing.
			pdDialog = UIHelper.showProgressDialog(this);
			postdata(1);
		} else if (v.getId() == R.id.tv_btno && sqrid != null) {
			pdDialog = UIHelper.showProgressDialog(this);
			postdata(2);
		}
	}

	/**
	 * status is sent as "shzt": 1 approves, 2 rejects.
	 */
	private void postdata(int status) {
		// Each decision runs on a new thread that only builds and queues the request; the outcome
		// comes back through the listeners.
		new NetThread(status).start();
	}

	class NetThread extends Thread {
		private int tag = 0;

		public NetThread(int tag) {
			this.tag = tag;
		}

		@Override
		public void run() {
			super.run();
			// Tag 3 fetches the detail, 1 and 2 send a decision, and any other tag queues nothing.
			if (tag == 3) {
				requestTag = 3;
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("audit_id", bean.getAudit_id());
				map.put("user_id", user_id);
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(
						app.getDomain(), "/v2/console/audit_detail"),
						requestSuccessListener(tag), requestErrorListener(), map);
				RequestManager.addRequest(request);
			} else if (tag == 1 || tag == 2) {
				requestTag = tag;
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("audit_id", bean.getAudit_id());
				map.put("user_id", user_id);
				// These three are filled by the detail response, which onClick waits for.
				map.put("sqrid", sqrid);
				map.put("sqrxm", send_name);
				map.put("code", taxpayer_code);
				map.put("shzt", String.valueOf(tag));
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(
						app.getDomain(), "/v2/console/audit_status_change"),
						requestSuccessListener(tag), requestErrorListener(), map);
				RequestManager.addRequest(request);
			}
		}

	}

	/**
	 * 网络请求成功响应
	 */
	private Response.Listener<JSONObject> requestSuccessListener(final int requestTag) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				// Dismisses whatever pdDialog holds before the code is checked, so a failure
				// response also closes it.
				UIHelper.dissmissProgressDialog(pdDialog);
				// A missing code counts as -1, so only an explicit 0 is success. Any other code,
				// or any other tag, falls through to the failure toast.
				if (jsonObj.optInt("code", -1) == 0 && requestTag == 3) {
					send_name = jsonObj.optString("send_name");
					String telephone = jsonObj.optString("telephone");
					String sub_time = jsonObj.optString("sub_time");
					String pic_url = jsonObj.optString("pic_url");
					// Setting sqrid here is what lets the yes and no taps send a decision.
					sqrid = jsonObj.optString("sqrid");
					// Joins the returned path with the app domain, the same way the endpoints are
					// built.
					pic_url = URLs.getURL(app.getDomain(), pic_url);
					taxpayer_code = jsonObj.optString("taxpayer_code");
					String taxstation_name = jsonObj.optString("taxstation_name");
					String taxstation_department = jsonObj.optString("taxstation_department");
					String comowner = jsonObj.optString("comowner");
					tv_name.setText(send_name);
					tv_phone.setText(telephone);
					tv_data.setText(sub_time);
					tv_name3.setText(bean.getTaxpayer_name());
					tv_name5.setText(taxpayer_code);
					tv_name7.setText(taxstation_name);
					tv_name9.setText(taxstation_department);
					tv_name11.setText(comowner);
					// The response carries nothing for these three rows, so they are cleared.
					tv_name13.setText("");
					tv_name15.setText("");
					tv_name17.setText("");
					imageLoader.displayImage(pic_url, iv_djz, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							iv_djz.setImageBitmap(loadedImage);
						}
					});
					iv_djz.setOnClickListener(new BigClick(pic_url));
				} else if (jsonObj.optInt("code", -1) == 0 && (requestTag == 1 || requestTag == 2)) {
					Util.toastDialog(ApprovalDetailActivity.this, "提交成功", R.drawable.success, Toast.LENGTH_SHORT);
					// Hiding the bar keeps a second decision from being sent from this screen.
					rl_bottom.setVisibility(View.GONE);
					if (requestTag == 1) {
						iv_tag.setImageResource(R.drawable.approvalyes);
						iv_tag.setVisibility(View.VISIBLE);
					} else if (requestTag == 2) {
						iv_tag.setImageResource(R.drawable.approvalno);
						iv_tag.setVisibility(View.VISIBLE);
					}
				} else {
					Util.toastDialog(ApprovalDetailActivity.this, "请求失败", R.drawable.error, Toast.LENGTH_SHORT);
				}
			}
		};
	}

	/**
	 * 大图点击，跳转到查看大图页面
	 */
	class BigClick implements View.OnClickListener {
		private String pic_url;

		public BigClick(String pic_url) {
			this.pic_url = pic_url;
		}

		@Override
		public void onClick(View v) {
			Intent intentBigImage = new Intent(getApplicationContext(), ShowBigImageActivity.class);
			intentBigImage.putExtra("filePath", pic_url);
			startActivity(intentBigImage);
		}

	}

	/**
	 * 网络请求失败响应
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc", "error");
				UIHelper.dissmissProgressDialog(pdDialog);
				// Volley errors skip the code check entirely; UIHelper picks the tip from the
				// error.
				UIHelper.noNetworkTip(ApprovalDetailActivity.this, error);
			}
		};
	}
}
