/*
 * Shows a notice's details to the person who received it. initView reads the stored token and user
 * id, takes the NoticeBean from the launching intent and hides the reply area when the notice type
 * is "2". It then builds the image options and calls getData, which shows a progress dialog and
 * starts NetThread to POST the notice_detail_notice request. The success listener fills the text
 * views, collects replies into listBean and attachment paths into fileUrls, then messages
 * mHandler. When the message's what is 1, the handler binds the reply list and adds one thumbnail
 * per attachment; tapping a thumbnail opens ShowBigImageActivity.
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
import com.sellaza.taxapp.util.Util;
import com.sellaza.taxapp.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知接收方---通知详情
 *
 */
public class MessageDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView main_head_left;
    private TextView main_head_title;
    private MyListView mylistview;
    private TextView tv_readed, tv_unread, tv_reply_num, tv_title, tv_time, tv_content, tv_reply;
    private LinearLayout rl_bottom_bg;
    private RelativeLayout rl_bottom;
    /**
     * Read from the intent extra "bean" in initView; supplies the request's notice id and type,
     * and is forwarded unchanged to ReplyNoticeActivity.
     */
    private NoticeBean noticeBean;
    /**
     * Cleared and refilled on each code-0 response, then handed to ReplyAdapter by mHandler.
     */
    private List<Bean> listBean = new ArrayList<Bean>();
    /**
     * Attachment paths as returned in "files"; mHandler and BigClick turn each into a full URL
     * with URLs.getURL and the app domain.
     */
    private List<String> fileUrls = new ArrayList<String>();
    private ReplyAdapter replyAdapter;
    private FlowLayout linear_imageview;
    private EtaxApplication app;
    /**
     * Filled from SharedPreferences in initView; access_token and user_id become request
     * parameters in NetThread, and type controls which views are hidden.
     */
    private String access_token, taxstation_id, user_id, type;
    private SharedPreferencesUtils spUtils;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in initView: memory and disc caching, exact stretching and corners rounded by
     * RoundedBitmapDisplayer(8).
     */
    DisplayImageOptions options;
    private View view1;
    /**
     * Shown by getData and dismissed then set to null by whichever listener runs first.
     */
    protected ProgressDialog pdDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_details);
        initView();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
        app = (EtaxApplication) getApplication();
        access_token = spUtils.getString("access_token");
        taxstation_id = spUtils.getString("taxstation_id");
        user_id = spUtils.getString("user_id");
        mylistview = (MyListView) findViewById(R.id.mylistview);
        main_head_title = (TextView) findViewById(R.id.main_head_title);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        rl_bottom_bg = (LinearLayout) findViewById(R.id.rl_bottom_bg);
        tv_unread = (TextView) findViewById(R.id.tv_unread);
        tv_readed = (TextView) findViewById(R.id.tv_readed);
        tv_reply_num = (TextView) findViewById(R.id.tv_reply_num);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        view1 = findViewById(R.id.view1);
        tv_content = (TextView) findViewById(R.id.tv_content);
        main_head_left = (ImageView) findViewById(R.id.main_head_left);
        main_head_title.setText("通知详情");
        linear_imageview = (FlowLayout) findViewById(R.id.linear_imageview);
        main_head_left.setOnClickListener(this);
        rl_bottom.setOnClickListener(this);
        main_head_left.setVisibility(View.VISIBLE);
        // The launching intent must carry a NoticeBean under "bean"; if it does not, the getType
        // call on the next line fails.
        noticeBean = (NoticeBean) getIntent().getSerializableExtra("bean");
        type = noticeBean.getType();
        // For type "2", the reply button bar, reply count, reply list and divider view1 are all
        // hidden, so only other types can reach ReplyNoticeActivity.
        if (type.equals("2")) {
            rl_bottom.setVisibility(View.GONE);
            tv_reply_num.setVisibility(View.GONE);
            mylistview.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
        }
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).decodingOptions(BitmapUtil.getOptions()).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new RoundedBitmapDisplayer(8)).build();
        // Must run last: NetThread reads noticeBean, and mHandler needs options once the response
        // arrives.
        getData();

    }

    private void getData() {
        // The dialog is created before the thread starts, so both listeners always have a dialog
        // to dismiss.
        pdDialog = UIHelper.showProgressDialog(this);
        // The thread only builds and enqueues the request; results come back through
        // requestSuccessListener or requestErrorListener.
        new NetThread().start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_head_left) {
            finishActivity();
        } else if (v.getId() == R.id.rl_bottom) {
            Intent intent = new Intent(getApplicationContext(), ReplyNoticeActivity.class);
            intent.putExtra("bean", noticeBean);
            startActivity(intent);
        }
    }

    /**
     * Each call returns a new listener; it closes the progress dialog, clears the reference and
     * passes the VolleyError to UIHelper.noNetworkTip.
     */
    public Response.ErrorListener requestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("ysyc", "error");
                UIHelper.dissmissProgressDialog(pdDialog);
                pdDialog = null;
                UIHelper.noNetworkTip(MessageDetailsActivity.this, error);
            }
        };
    }

    /**
     * Background thread that assembles the four POST parameters and hands the request to
     * RequestManager.
     */
    class NetThread extends Thread {

        @Override
        public void run() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("access_token", access_token);
            map.put("notice_id", noticeBean.getNotice_id());
            map.put("notice_type", noticeBean.getType());
            map.put("user_id", user_id);
            // The endpoint path is joined to the domain held by EtaxApplication, so the request
            // goes to whichever server the app is configured for.
            EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/console/notice_detail_notice"), requestSuccessListener(), requestErrorListener(),
                    map);
            RequestManager.addRequest(request);
            // This Thread has no Runnable target, so Thread.run does nothing and the thread ends
            // right after enqueuing.
            super.run();
        }
    }

    public Response.Listener<JSONObject> requestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                UIHelper.dissmissProgressDialog(pdDialog);
                pdDialog = null;
                Message msg = new Message();
                // optInt falls back to -1 when "code" is missing or not numeric, so such responses
                // take the else branch, like any other nonzero code.
                if (jsonObj.optInt("code", -1) == 0) {
                    try {
                        // Clearing first keeps repeated responses from duplicating reply rows.
                        listBean.clear();
                        tv_content.setText(jsonObj.optString("content"));
                        tv_title.setText(jsonObj.optString("title"));
                        tv_time.setText(Date_Time.friendlytime(jsonObj.optString("ctime")));
                        // Counts are shown exactly as the server sends them; for example, an
                        // isread_count of 5 gives "已读5人", and a missing field gives an empty
                        // count.
                        tv_readed.setText("已读" + jsonObj.optString("isread_count") + "人");
                        tv_unread.setText("未读" + jsonObj.optString("unread_count") + "人");
                        tv_reply_num.setText("全部回复：" + jsonObj.optString("reply_count"));
                        // "items" is optional; when it is absent, optJSONArray returns null, the
                        // loop is skipped and the reply list stays empty.
                        JSONArray array = jsonObj.optJSONArray("items");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // getJSONObject throws if an element is not an object; the catch
                                // below then stops parsing, keeping the rows already added.
                                JSONObject jsonobj1 = array.getJSONObject(i);
                                Bean bean = new Bean();
                                bean.setName(jsonobj1.optString("reply_user_name"));
                                bean.setContent(jsonobj1.optString("reply_content"));
                                bean.setPic(jsonobj1.optString("pic"));
                                bean.setTime(Date_Time.friendlytime(jsonobj1.optString("reply_time")));
                                listBean.add(bean);
                            }
                        }
                        // Each entry's "file_url" is appended in server order, which becomes the
                        // thumbnail order in the FlowLayout.
                        JSONArray array1 = jsonObj.optJSONArray("files");
                        if (array1 != null) {
                            for (int i = 0; i < array1.length(); i++) {
                                JSONObject jsonobj1 = array1.getJSONObject(i);
                                fileUrls.add(jsonobj1.optString("file_url"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = 0;
                    }
                    // A code-0 response always ends with what = 1, so the handler binds whatever
                    // replies and files were parsed, even after an exception.
                    msg.what = 1;
                } else {
                    // Both branches show the same no_return_data toast; msg.what stays at its
                    // default 0, so the handler does nothing.
                    if (jsonObj.optInt("code", -1) == 10000) {
                        UIHelper.ToastMessage(getApplicationContext(), getString(R.string.no_return_data), Toast.LENGTH_SHORT);
                    } else {
                        UIHelper.ToastMessage(getApplicationContext(), getString(R.string.no_return_data), Toast.LENGTH_SHORT);
                    }
                }
                // The message is sent on every response, but mHandler acts only when what is 1.
                mHandler.sendMessage(msg);
            }
        };
    }

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the activity.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // A new adapter is built on each success over the same listBean, together with the
                // app domain.
                replyAdapter = new ReplyAdapter(getApplicationContext(), listBean, app.getDomain());
                mylistview.setAdapter(replyAdapter);
                for (final String url : fileUrls) {
                    final ImageView iv_photo = new ImageView(getApplicationContext());
                    // Each thumbnail is 135 dp wide, converted to pixels by Util.dip2px, with its
                    // height wrapping the content.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(MessageDetailsActivity.this.getApplicationContext(), 135), LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    iv_photo.setLayoutParams(params);
                    iv_photo.setPadding(2, 2, 5, 2);
                    iv_photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                        }
                    });

                    // Loads the full attachment URL with the shared options; on completion the
                    // bitmap is also set directly on this thumbnail.
                    imageLoader.displayImage(URLs.getURL(app.getDomain(), url), iv_photo, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            iv_photo.setImageBitmap(loadedImage);
                        }
                    });
                    linear_imageview.addView(iv_photo);
                    // BigClick holds this thumbnail's full URL and is the click listener left in
                    // place once the loop finishes.
                    iv_photo.setOnClickListener(new BigClick(URLs.getURL(app.getDomain(), url)));
                }
            }
        }
    };


    /**
     * Holds one attachment's full URL and opens ShowBigImageActivity with it under the extra
     * "filePath".
     */
    class BigClick implements View.OnClickListener {
        private String pic_url;

        public BigClick(String url) {
            pic_url = url;
        }

        public void onClick(View v) {
            Intent intentBigImage = new Intent(getApplicationContext(), ShowBigImageActivity.class);
            intentBigImage.putExtra("filePath", pic_url);
            startActivity(intentBigImage);
        }
    }
}
