/*
 * Shows one feedback or complaint passed in by intent, loads its replies and attached images from
 * the server, and lets the user reply to it or transfer it to other users. onCreate binds the
 * views and starts NetThread(0). NetThread only builds the POST parameters and queues an
 * EtaxJsonRequest; the answer comes back through requestSuccessListener, which parses replies into
 * listBean and image URLs into imageUrls and then signals mHandler to build the list and
 * thumbnails. The shared field requset tells the listener whether a response is a detail load (0)
 * or a transfer (1). Returning from a reply reloads the details, and a transfer sends the users
 * picked in AddressbookActivity through NetThread(1).
 */
package com.sellaza.taxapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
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
import com.sellaza.taxapp.adapter.ReplyAdapter;
import com.sellaza.taxapp.bean.Bean;
import com.sellaza.taxapp.bean.ChildBean;
import com.sellaza.taxapp.bean.ComplainBean;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.BitmapUtil;
import com.sellaza.taxapp.util.Date_Time;
import com.sellaza.taxapp.util.MyListView;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.UIHelper;
import com.sellaza.taxapp.util.Util;
import com.sellaza.taxapp.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 详情  投诉和反馈详情
 *
 */
public class FeedbackDetailsActivity extends BaseActivity implements View.OnClickListener {
	private ImageView main_head_left;// 头部左侧按钮
	private TextView main_head_title;// 头部标题
	private TextView tv_name, tv_time, tv_type,tv_taxName;// 填写，时间，类别
    private MyListView mylistview;
    private RelativeLayout rl_bottom;
    private TextView  tv_content,tv_reply;
    private TextView tv_change;
    /**
     * Session values read from shared preferences in initView and sent with every request.
     */
    private String taxstation_id, user_id, access_token;// 用户信息
    private EtaxApplication app;
    /**
     * Item received under the "bean" extra; its ids select what to load or transfer, and it is
     * forwarded as is to ReplyActivity.
     */
    private ComplainBean bean;// 带过来的bean
    /**
     * type comes from the "type" extra: "2" means feedback and selects the ans_detail request,
     * while any other value selects the complaint report request.
     */
    private String type, typetem, cate_id;// 类型，面板值
    protected ReplyAdapter replyAdapter;
    private ProgressDialog pdDialog;// 等待对话框
    private SharedPreferencesUtils spUtils;// 获得共享参数辅助类
    /**
     * Users returned by the address book picker; onActivityResult copies them into sendUsers
     * before a transfer.
     */
    private ArrayList<ChildBean> list =new ArrayList<ChildBean>();
    /**
     * Set by NetThread just before queuing: 0 for a detail load, 1 for a transfer. The listeners
     * read it when a response arrives, so it reflects the most recently started request, not the
     * one that answered.
     */
    private int requset;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    private FlowLayout linear_imageview;//图片容器
    /**
     * Filled by the success listener and read by mHandler to build the reply list and the image
     * row.
     */
    private List<Bean> listBean = new ArrayList<Bean>();
    private List<String> imageUrls = new ArrayList<String>();
    List<ChildBean> sendUsers = new ArrayList<ChildBean>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_details);
        spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
        app = (EtaxApplication) getApplication();
        initView();
		// Thumbnails are cached in memory and on disc, stretched to the view size and drawn with
		// corners rounded by 8.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).decodingOptions(BitmapUtil.getOptions()).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).displayer(new RoundedBitmapDisplayer(8)).build();
        // Must follow initView, because NetThread reads type, bean and the session values that
        // initView sets.
        new  NetThread(0).start();
    }

    // 初始化控件
    private void initView() {
        Intent intent = getIntent();
        main_head_title = (TextView) findViewById(R.id.main_head_title);
        tv_taxName= (TextView) findViewById(R.id.tv_taxName);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_type = (TextView) findViewById(R.id.tv_type);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        mylistview= (MyListView) findViewById(R.id.mylistview);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_reply = (TextView) findViewById(R.id.tv_reply);
        tv_change= (TextView) findViewById(R.id.tv_change);
        linear_imageview= (FlowLayout) findViewById(R.id.linear_imageview);
        access_token = spUtils.getString("access_token");
        user_id = spUtils.getString("user_id");
        taxstation_id = spUtils.getString("taxstation_id");
        main_head_left = (ImageView) findViewById(R.id.main_head_left);
        type = intent.getStringExtra("type");
        bean=(ComplainBean) intent.getSerializableExtra("bean");
        // Kept for the transfer: sent to the user picker and again in the add_send_user request.
        cate_id=bean.getCate_id();
        // "2" shows the feedback title and "3" the complaint title; any other value leaves both
        // the title and tv_taxName as the layout has them.
        if(type.equals("2")){//反馈
            main_head_title.setText("反馈详情");
            tv_taxName.setText(bean.getCate_name());
        }else if(type.equals("3")){//投诉
            tv_taxName.setText(bean.getCate_name());
            main_head_title.setText(" 投诉详情");
        }
        sendUsers.clear();
            main_head_left.setOnClickListener(this);
            tv_reply.setOnClickListener(this);
            tv_change.setOnClickListener(this);
        main_head_left.setVisibility(View.VISIBLE);
        // Only the submit time and content come from the passed bean; replies and images need the
        // server request.
        tv_time.setText(Date_Time.friendlytime(bean.getSub_time()));
        tv_content.setText(bean.getContent());
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_head_left) {// 返回按钮
            finishActivity();
        } else if (v.getId() == R.id.tv_change) { //转派
            Intent intent = new Intent(getApplicationContext(), AddressbookActivity.class);
            intent.putExtra("tag","2");
            intent.putExtra("cate_id",cate_id);
            // onActivityResult does not check code 6; every result other than code 9 is handled as
            // a transfer.
            startActivityForResult(intent, 6);
            overridePendingTransition(R.anim.in, R.anim.out);
        }else if (v.getId() == R.id.tv_reply) {//回复
            Intent intent = new Intent(getApplicationContext(), ReplyActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("bean",bean);
            // Code 9 makes onActivityResult reload the details so the new reply shows in the list.
            startActivityForResult(intent, 9);

        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the result code, so coming back from ReplyActivity without replying
        // also refetches.
        if(requestCode== 9) {//回复
        new  NetThread(0).start();
        }
        else {//转派
            // A result counts as a transfer only when the picker returns tag "1"; a null intent or
            // any other tag is ignored without a message.
            if (data != null && "1".equals(data.getStringExtra("tag"))) {
                list = (ArrayList<ChildBean>) data.getSerializableExtra("list");
                // A missing or empty list shows a warning and sends nothing.
                if (list != null && list.size() != 0) {
                    pdDialog = UIHelper.showProgressMessageDialog(this, "正在转派");
                    // only the recipients picked now are sent, not those of an earlier transfer
                    sendUsers.clear();
                    sendUsers.addAll(list);
                    new NetThread(1).start();
                } else {
                    Util.toastDialog(this, "没有选择任何人", R.drawable.error, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * 请求成功监听器
     */
    public Response.Listener<JSONObject> requestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                UIHelper.dissmissProgressDialog(pdDialog);
                Message msg = new Message();
                // A response without "code" reads as -1 and goes to the error branch.
                if (jsonObj.optInt("code", -1) == 0 && requset == 0) {// 加载面板信息
                    try {
                        // Cleared before parsing so a reload replaces the previous replies and
                        // images instead of appending to them.
                        listBean.clear();
                        imageUrls.clear();
                        JSONArray items = jsonObj
                                .optJSONArray("items");
                        // A missing "items" or "files" array simply leaves the matching list
                        // empty.
                        if (items != null) {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items
                                        .getJSONObject(i);
                                Bean bean=new Bean();
                                bean.setName(item.optString("user_name"));
                                bean.setPic(item.optString("pic"));
                                bean.setContent(item.optString("repaly_content"));
                                bean.setTime(Date_Time.friendlytime(item.optString("sub_time")));
                                listBean.add(bean);
                            }
                        }

                        JSONArray files = jsonObj
                                .optJSONArray("files");
                        if (files != null) {
                            for (int i = 0; i < files.length(); i++) {
                                JSONObject file = files
                                        .getJSONObject(i);
                                imageUrls.add(file.optString("file_url"));
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what=0;

                    }
                    msg.what = 1;

                } else if (jsonObj.optInt("code", -1) == 0 && requset == 1) {// 转派
                    Util.toastDialog(FeedbackDetailsActivity.this, "转派成功", R.drawable.success, Toast.LENGTH_SHORT);
                } else {// 错误处理
                    if (pdDialog != null) {
                        pdDialog.dismiss();
                    }
                    if (requset == 1) {
                        Util.toastDialog(FeedbackDetailsActivity.this, "转派失败", R.drawable.error, Toast.LENGTH_SHORT);

                    } else {
                        Util.toastDialog(FeedbackDetailsActivity.this, "加载失败", R.drawable.error, Toast.LENGTH_SHORT);

                    }
                }
                // Sent for every response, but mHandler acts only on what 1; transfer results and
                // failures keep what at 0 and leave the shown list unchanged.
                mHandler.sendMessage(msg);

            }
        };
    }

    /**
     * 请求错误监听器
     */
    public Response.ErrorListener requestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (pdDialog != null) {
                    pdDialog.dismiss();
                }
                // Handles network failures for both request kinds; unlike the success path it
                // sends nothing to mHandler.
                Util.toastDialog(FeedbackDetailsActivity.this, "网络不给力", R.drawable.error, Toast.LENGTH_SHORT);
            }
        };
    }

    /**
     * Runs one request setup per instance: tag 0 queues a detail load and tag 1 a transfer. The
     * thread only builds parameters and queues the request; the result arrives later through the
     * two listeners.
     */
    class NetThread extends Thread {
        private int tag;

        public NetThread(int i) {
            tag=i;
        }

        public void run() {
            super.run();
         if(tag==0){//回复的内容
             requset = 0;
             // Feedback is loaded by ans_id and message_id; complaints by complaint_report_id plus
             // the tax station id.
             if(type.equals("2")){
                 Map<String, String> map = new HashMap<String, String>();
                 map.put("access_token", access_token);
                 map.put("ans_id",bean.getAns_id());
                 map.put("user_id", user_id);
                 map.put("message_id",bean.getComplain_id());
                 EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/console/ans_detail"), requestSuccessListener(), requestErrorListener(), map);
                 RequestManager.addRequest(request);
             }else {
                 Map<String, String> map = new HashMap<String, String>();
                 map.put("access_token", access_token);
                 map.put("taxstation_id",taxstation_id);
                 map.put("user_id", user_id);
                 map.put("complaint_report_id", bean.getComplain_id());
                 EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/console/show_complaintreport_detail"), requestSuccessListener(), requestErrorListener(), map);
                 RequestManager.addRequest(request);
             }
         }  else  if(tag==1){//转派
             requset = 1;
             // Joins the picked user ids with commas and no trailing comma, e.g. ids 12 and 34
             // give "12,34".
             StringBuffer buffer=new StringBuffer();
             for (int i = 0; i < sendUsers.size(); i++) {
				 buffer.append(sendUsers.get(i).getUser_id());
                 if (i != sendUsers.size() - 1) {
                     buffer.append(",");
                 }
             }

             Map<String, String> map = new HashMap<String, String>();
             map.put("access_token", access_token);
             map.put("taxstation_id",taxstation_id);
             map.put("user_id", user_id);
             map.put("send_user_id",buffer.toString());
             map.put("complaint_report_id", bean.getComplain_id());
             // The category from the original item goes with the transfer, the same value that
             // filtered the picker.
             map.put("cate_id", cate_id);
             EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/console/add_send_user"), requestSuccessListener(), requestErrorListener(), map);
             RequestManager.addRequest(request);
         }
        }

    }
    /**
     * Created on the activity's thread, so the adapter and image views are built there even though
     * the parsing ran in the response listener.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {// 面板信息加载成功
                replyAdapter = new ReplyAdapter(getApplicationContext(), listBean, app.getDomain());
                mylistview.setAdapter(replyAdapter);
                // 重新加载时先清除已显示的图片
                linear_imageview.removeAllViews();
                for (final String url : imageUrls) {
                final ImageView iv_photo = new ImageView(getApplicationContext());
                // Each thumbnail is 135dp wide with its height following the image, and weight 1
                // lets the row share spare width.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Util.dip2px(getApplicationContext(),
                    135), ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.weight = 1;
                iv_photo.setLayoutParams(lp);
                iv_photo.setPadding(2, 2, 5, 2);
                iv_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                // The image URL is built from the app domain and the file_url value, the same
                // string that BigClick receives; the loaded bitmap is set on the view when loading
                // finishes.
                imageLoader.displayImage(URLs.getURL(app.getDomain(), url), iv_photo, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
                      iv_photo.setImageBitmap( loadedImage);
                    }
                });
                linear_imageview.addView(iv_photo);
                // Replaces the empty click listener set above, so tapping a thumbnail opens it
                // full size.
                iv_photo.setOnClickListener(new BigClick(URLs.getURL(app.getDomain(), url)));
                }

            }
        }

    };
    /**
     * Holds the full image URL for one thumbnail and opens ShowBigImageActivity with it under
     * "filePath".
     */
    class BigClick implements View.OnClickListener {
       private String pic_url;
        public BigClick(String s) {
            this.pic_url=s;
        }
        @Override
        public void onClick(View v) {

            Intent intentBigImage = new Intent(getApplicationContext(), ShowBigImageActivity.class);
            intentBigImage.putExtra("filePath", pic_url);
            startActivity(intentBigImage);
        }
    }


}
