/*
 * Shows one contact's details from an address book entry, identified by the "id" extra. The avatar
 * is loaded from the "pic" extra through Universal Image Loader. getData picks the endpoint: with
 * a taxstation_id extra it queries address_book_detail; without one it queries
 * taxpayer_address_book_detail with the user's own tax station and hides two rows. The success
 * listener copies the reply's fields into the text views. phone and message then build call and
 * SMS intents from the displayed mobile number.
 */
package com.sellaza.taxapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.BitmapUtil;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.UIHelper;
import com.sellaza.taxapp.util.Util;
import com.sellaza.taxapp.view.CircularImage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DetailsContentActivity extends BaseActivity implements View.OnClickListener{

	private EtaxApplication app;
	private SharedPreferencesUtils spUtils;
	private String access_token;
	private String user_id;
	private String id;
	private ImageView main_head_left;
	private CircularImage iv_head;
	private TextView main_head_title,tv_name,tv_telephone,tv_office_phone,tv_unit,tv_department,tv_post_job;
	private ProgressDialog pdDialog;
	private EtaxJsonRequest request;
	/**
	 * taxstation_id comes from the intent; user_taxstation_id comes from preferences and replaces
	 * it when the extra is empty.
	 */
	private String taxstation_id,user_taxstation_id;
	private RelativeLayout rl_bm,rl_bgdh;
	DisplayImageOptions options;
	private ImageLoader imageLoader=ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_content);
		initView();
	}

	private void initView() {
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		app = (EtaxApplication) getApplication();
		access_token = spUtils.getString("access_token");
		user_id = spUtils.getString("user_id");
		user_taxstation_id = spUtils.getString("taxstation_id");
		
		Intent intent=getIntent();
		id=intent.getStringExtra("id");
		taxstation_id=intent.getStringExtra("taxstation_id");
		main_head_title = (TextView)findViewById(R.id.main_head_title);
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_telephone=(TextView)findViewById(R.id.tv_telephone);
		tv_office_phone=(TextView)findViewById(R.id.tv_office_phone);
		tv_unit=(TextView)findViewById(R.id.tv_unit);
		tv_department=(TextView)findViewById(R.id.tv_department);
		tv_post_job=(TextView)findViewById(R.id.tv_post_job);
		main_head_left = (ImageView)findViewById(R.id.main_head_left);
		iv_head=(CircularImage) findViewById(R.id.iv_head);
		main_head_title.setText("详细资料");
		main_head_left.setVisibility(View.VISIBLE);
		main_head_left.setOnClickListener(this);
		String pic_url=intent.getStringExtra("pic");
		rl_bm=(RelativeLayout) findViewById(R.id.rl_bm);
		rl_bgdh=(RelativeLayout) findViewById(R.id.rl_bgdh);
		// The picture path is resolved against the app's domain before loading.
		pic_url=URLs.getURL(app.getDomain(), pic_url);
		// Cached in memory and on disk, stretched to the view, with the expandable_head
		// placeholder shown while loading or for an empty URI, and corners rounded with radius 8.
		options=new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.decodingOptions(BitmapUtil.getOptions())
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageForEmptyUri(R.drawable.expandable_head) 
		.showImageOnLoading(R.drawable.expandable_head) 
		.displayer(new RoundedBitmapDisplayer(8))
		.build();
		// The loaded bitmap is set directly on the view once loading completes.
		imageLoader.displayImage(pic_url, iv_head, options, new SimpleImageLoadingListener()
		{
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				iv_head.setImageBitmap(loadedImage);
			}
			
		});
		getData();
	}

	private void getData() {
		pdDialog = UIHelper.showProgressDialog(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", access_token);
		map.put("user_id", user_id);
		// TextUtils.isEmpty is true for both null and "", so a missing extra takes the taxpayer
		// branch.
		if(!TextUtils.isEmpty(taxstation_id)){
			map.put("addressbook_id", id);
			map.put("taxstation_id", taxstation_id);
			request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/console/address_book_detail"),
					requestSuccessListener(), requestErrorListener(), map);
		}else{
			// The taxpayer branch hides rl_bm and rl_bgdh and sends taxpayer_addressbook_id rather
			// than addressbook_id.
			rl_bm.setVisibility(View.GONE);
			rl_bgdh.setVisibility(View.GONE);
			taxstation_id=user_taxstation_id;
			map.put("taxstation_id", taxstation_id);
			map.put("taxpayer_addressbook_id", id);
			request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/console/taxpayer_address_book_detail"),
					requestSuccessListener(), requestErrorListener(), map);
		}
		RequestManager.addRequest(request);
	}

	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (pdDialog != null) {
					pdDialog.dismiss();
				}
				Util.toastDialog(DetailsContentActivity.this, "网络不给力", R.drawable.error, Toast.LENGTH_SHORT);
			}
		};
	}

	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				// optString returns "" for an absent key, so a missing field leaves its view blank
				// rather than failing.
				if (jsonObj.optInt("code", -1) == 0) {
					tv_name.setText(jsonObj.optString("name"));
					tv_telephone.setText(jsonObj.optString("mobile"));
					tv_office_phone.setText(jsonObj.optString("officeMobile"));
					tv_unit.setText(jsonObj.optString("dw"));
					tv_department.setText(jsonObj.optString("department"));
					tv_post_job.setText(jsonObj.optString("zw"));
				} else {
					if (pdDialog != null) {
						pdDialog.dismiss();
					}
					Util.toastDialog(DetailsContentActivity.this, "请求失败", R.drawable.error, Toast.LENGTH_SHORT);
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_head_left) {
			finishActivity(); 
		} 
	}
    //一键拨打
	public void phone(View view){
		  Intent intent = new Intent();
		  intent.setAction("android.intent.action.CALL");
		  intent.setData(Uri.parse("tel:"+ tv_telephone.getText().toString().trim()));
		  startActivity(intent);
	}
	//一键短信
	public void message(View view){
		// SENDTO with an smsto: URI opens a messaging app addressed to the displayed mobile
		// number.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.SENDTO");
		intent.setData(Uri.parse("smsto:" + tv_telephone.getText().toString().trim()));
		startActivity(intent);
	}
}
