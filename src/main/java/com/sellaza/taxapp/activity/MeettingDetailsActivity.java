/*
 * Shows one meeting notice with its replies and attached pictures, loaded from the server.
 * onCreate reads the NoticeBean passed under "bean", and getData shows a progress dialog and
 * starts NetThread, which queues a POST to the notice detail endpoint. The success listener fills
 * the header text views directly, collects replies into listBean and file paths into fileUrls,
 * then posts a message to mHandler. Only a message whose what is 1 makes the handler bind
 * ReplyAdapter and add one thumbnail per file. Both listeners dismiss the dialog and set it to
 * null, so a later getData shows a fresh one.
 */
package com.sellaza.taxapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.sellaza.taxapp.adapter.ReplyAdapter;
import com.sellaza.taxapp.bean.Bean;
import com.sellaza.taxapp.bean.NoticeBean;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.BitmapUtil;
import com.sellaza.taxapp.util.Date_Time;
import com.sellaza.taxapp.util.Logger;
import com.sellaza.taxapp.util.MyListView;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeettingDetailsActivity extends BaseActivity implements View.OnClickListener {

	private TextView main_head_title, tv_reply, tv_unread, tv_readed, tv_reply_num, tv_title, tv_time, tv_address,
			tv_date, tv_name, tv_content;
	private ImageView main_head_left;
	private List<Bean> listBean = new ArrayList<Bean>();
	private MyListView mylistview;
	private ReplyAdapter replyAdapter;
	private LinearLayout linear_imageview;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private List<String> fileUrls = new ArrayList<String>();
	private NoticeBean noticeBean;
	private EtaxApplication app;
	private SharedPreferencesUtils spUtils;
	/**
	 * Session values read once in initView from shared preferences; access_token and user_id go
	 * into every detail request.
	 */
	private String access_token, taxstation_id, user_id;
	protected ProgressDialog pdDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meetting_details);
		initView();
	}

	private void initView() {
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		app = (EtaxApplication) getApplication();
		access_token = spUtils.getString("access_token");
		taxstation_id = spUtils.getString("taxstation_id");
		user_id = spUtils.getString("user_id");
		mylistview = (MyListView) findViewById(R.id.mylistview);
		main_head_title = (TextView) findViewById(R.id.main_head_title);
		tv_reply = (TextView) findViewById(R.id.tv_reply);
		tv_unread = (TextView) findViewById(R.id.tv_unread);
		tv_readed = (TextView) findViewById(R.id.tv_readed);
		tv_reply_num = (TextView) findViewById(R.id.tv_reply_num);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = ((TextView) findViewById(R.id.tv_time));
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_content = (TextView) findViewById(R.id.tv_content);
		main_head_left = (ImageView) findViewById(R.id.main_head_left);
		linear_imageview = (LinearLayout) findViewById(R.id.linear_imageview);
		main_head_title.setText("会议详情");
		main_head_left.setOnClickListener(this);
		tv_reply.setOnClickListener(this);
		main_head_left.setVisibility(View.VISIBLE);
		// Thumbnails are cached in memory and on disc, stretched to the view size and drawn with
		// 8-pixel rounded corners. touxiang is shown while loading and when the URI is empty.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.decodingOptions(BitmapUtil.getOptions()).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageForEmptyUri(R.drawable.touxiang).showImageOnLoading(R.drawable.touxiang)
				.displayer(new RoundedBitmapDisplayer(8)).build();
		// This must be read before getData, because NetThread takes notice_id from it.
		// ReplyNoticeActivity receives the same object when the reply button is tapped.
		noticeBean = (NoticeBean) getIntent().getSerializableExtra("bean");
		getData();

	}

	private void getData() {
		// A dialog is only created when none is open, so repeated calls don't stack dialogs. The
		// listeners set the field back to null after dismissing it.
		if (pdDialog == null) {
			pdDialog = UIHelper.showProgressDialog(this);
		}
		NetThread th = new NetThread();
		th.start();
	}

	/**
	 * The thread only builds the parameter map and hands the request to RequestManager. The result
	 * arrives later through the two listeners, not on this thread.
	 */
	class NetThread extends Thread {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("access_token", access_token);
			map.put("notice_id", noticeBean.getNotice_id());
			map.put("user_id", user_id);
			map.put("notice_type", "0");
			EtaxJsonRequest request = EtaxJsonRequest.postRequest(
					URLs.getURL(app.getDomain(), "/v2/console/notice_detail_notice"), requestSuccessListener(),
					requestErrorListener(), map);
			RequestManager.addRequest(request);
			super.run();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_head_left) {
			finishActivity();
		} else if (v.getId() == R.id.tv_reply) {
			Intent intent = new Intent(getApplicationContext(), ReplyNoticeActivity.class);
			intent.putExtra("bean", noticeBean);
			startActivity(intent);
		}
	}

	/**
	 * The handler is created as an activity field, so it is bound to the main thread's looper and
	 * its view changes run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				replyAdapter = new ReplyAdapter(getApplicationContext(), listBean, app.getDomain());
				mylistview.setAdapter(replyAdapter);
				// Each file path becomes an 80 by 80 ImageView appended to linear_imageview.
				// URLs.getURL joins the app domain and the path, both for the thumbnail and for
				// the full-size view.
				for (String fileUrl : fileUrls) {
					final ImageView iv_photo = new ImageView(getApplicationContext());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80, 80);
					iv_photo.setLayoutParams(params);
					// A tap opens the picture full size, as in MessageDetailsActivity.
					iv_photo.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intentBigImage = new Intent(getApplicationContext(), ShowBigImageActivity.class);
							intentBigImage.putExtra("filePath", URLs.getURL(app.getDomain(), fileUrl));
							startActivity(intentBigImage);
						}
					});
					imageLoader.displayImage(URLs.getURL(app.getDomain(), fileUrl), iv_photo, options,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									iv_photo.setImageBitmap(loadedImage);
								}
							});
					linear_imageview.addView(iv_photo);
				}
			}
		}
	};

	/**
	 * On a failed request the dialog is closed and the VolleyError goes to UIHelper.noNetworkTip.
	 * No message is posted, so the page keeps the text it had from the layout.
	 */
	public Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc", "error");
				UIHelper.dissmissProgressDialog(pdDialog);
				pdDialog = null;
				UIHelper.noNetworkTip(MeettingDetailsActivity.this, error);
			}
		};
	}

	public Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				// The dialog is dismissed before the code is checked, so it closes on every
				// answer, including error codes.
				UIHelper.dissmissProgressDialog(pdDialog);
				pdDialog = null;
				// A new Message has what 0. Only the code 0 branch sets it to 1, so for any other
				// code the handler adds no adapter or images.
				Message msg = new Message();
				// optInt falls back to -1 when "code" is missing or not a number, which lands in
				// the last branch with a toast. For example,
				// {"code":0,"items":[{…},{…}],"files":[{"file_url":"a"}]} gives two reply rows and
				// one thumbnail.
				if (jsonObj.optInt("code", -1) == 0) {
					try {
						listBean.clear();
						// optString gives "" for a missing key, so a missing event_address shows
						// only the "地点：" prefix.
						tv_address.setText("地点：" + jsonObj.optString("event_address"));
						tv_date.setText("时间：" + jsonObj.optString("event_time"));
						tv_content.setText(jsonObj.optString("content"));
						tv_title.setText(jsonObj.optString("title"));
						tv_time.setText(Date_Time.friendlytime(jsonObj.optString("ctime")));
						tv_readed.setText("已读" + jsonObj.optString("isread_count") + "人");
						tv_unread.setText("未读" + jsonObj.optString("unread_count") + "人");
						tv_reply_num.setText("全部回复：" + jsonObj.optString("reply_count"));
						// Both items and files are optional. A missing or non-array value skips
						// that loop, leaving listBean empty or adding no file paths.
						JSONArray jsonArray = jsonObj.optJSONArray("items");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonobj = jsonArray.getJSONObject(i);
								Bean bean = new Bean();
								bean.setName(jsonobj.optString("reply_user_name"));
								bean.setContent(jsonobj.optString("reply_content"));
								bean.setPic(jsonobj.optString("pic"));
								bean.setTime(Date_Time.friendlytime(jsonobj.optString("reply_time")));
								listBean.add(bean);
							}
						}
						JSONArray jsonArray1 = jsonObj.optJSONArray("files");
						if (jsonArray1 != null) {
							for (int i = 0; i < jsonArray1.length(); i++) {
								JSONObject jsonobj = jsonArray1.getJSONObject(i);
								fileUrls.add(jsonobj.optString("file_url"));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 0;
					}
					msg.what = 1;
				} else if (jsonObj.optInt("code", -1) == 10000) {
					// Code 10000 and every other nonzero code show the same no-data toast.
					UIHelper.ToastMessage(getApplicationContext(), getString(R.string.no_return_data), Toast.LENGTH_SHORT);
				} else {
					UIHelper.ToastMessage(getApplicationContext(), getString(R.string.no_return_data), Toast.LENGTH_SHORT);
				}
				mHandler.sendMessage(msg);
			}
		};
	}
}
