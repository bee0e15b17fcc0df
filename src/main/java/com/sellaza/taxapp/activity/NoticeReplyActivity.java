/*
 * Shows a reply box for the ComplainBean passed in under "bean" and posts the trimmed text with
 * that bean's ids to the ans_reply endpoint. A success response closes the screen, and a failure
 * or network error shows an error toast and keeps the text. A layout listener watches the height
 * of the root layout and closes the screen once the soft keyboard, after having been shown, is
 * hidden again.
 */
package com.sellaza.taxapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.ComplainBean;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.ToastUtil;
import com.sellaza.taxapp.util.UIHelper;
import com.sellaza.taxapp.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NoticeReplyActivity extends Activity implements
        View.OnClickListener {
    private String access_token, user_id;
    private EditText et_text;
    private Button btn_send;
    private ComplainBean bean;
    private SharedPreferencesUtils spUtils;
    private EtaxApplication app;
    RelativeLayout mCiRelativeLayout;

    private ProgressDialog pdDialog;
    /**
     * Set to 1 once the keyboard has been seen open; from then on a layout with the keyboard gone
     * closes the screen.
     */
    private int tag;

    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (EtaxApplication) getApplication();
        spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
        // Must come before setContentView, or Android throws when the window feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.reply_pop, null);
        setContentView(view);
        et_text = (EditText) view.findViewById(R.id.et_text);
        btn_send = (Button) view.findViewById(R.id.btn_send);
        // The root view is wired to this listener too, but onClick handles only btn_send, so a tap
        // on the background does nothing.
        view.setOnClickListener(this);
        // Must be a ComplainBean; NetThread reads the complain, answer and category ids from it.
        bean = (ComplainBean) getIntent().getSerializableExtra("bean");
        access_token = spUtils.getString("access_token");
        user_id = spUtils.getString("user_id");
        mCiRelativeLayout = (RelativeLayout) findViewById(R.id.rl_all);
        // 软键盘弹出后再收起时关闭页面
        mCiRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The root view's height minus the layout's height is taken as the
                        // keyboard height. For example, a 1920 px root over a 1100 px layout gives
                        // 820, so the keyboard counts as open. When it closes and the layout grows
                        // back to 1900 px, the difference is 20 and the screen finishes.
                        int heightDiff = mCiRelativeLayout.getRootView()
                                .getHeight()
                                - mCiRelativeLayout.getHeight();
                        if (heightDiff > 100) {
                            tag = 1;
                        } else if (tag == 1) {
                            finish();
                        }
                    }
                });
        btn_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // Text that is empty or only whitespace is refused with a toast and nothing is
                // sent.
                if (TextUtils.isEmpty(et_text.getText().toString().trim())) {
                    ToastUtil.toastDialog(this, "发送内容不能为空", R.drawable.error);
                } else {
                    // Each tap with text starts a new thread that queues one request, so repeated
                    // taps send repeated replies.
                    new NetThread(et_text.getText().toString().trim()).start();
                }
                break;
        }
    }

    /**
     * 请求网络成功响应
     *
     */
    private Response.Listener<JSONObject> requestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                UIHelper.dissmissProgressDialog(pdDialog);
                // Only code 0 closes the screen; any other code keeps the typed text so the user
                // can send again.
                if (jsonObj.optInt("code", -1) == 0) {
                    finish();
                } else {
                    Util.toastDialog(NoticeReplyActivity.this, "发送失败",
                            R.drawable.error, Toast.LENGTH_SHORT);
                }
            }
        };
    }

    /**
     * 请求网络失败响应
     *
     */
    public Response.ErrorListener requestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (pdDialog != null) {
                    pdDialog.dismiss();
                }
                Util.toastDialog(NoticeReplyActivity.this, "网络问题",
                        R.drawable.error, Toast.LENGTH_SHORT);
            }
        };
    }

    /**
     * 请求网络
     *
     */
    class NetThread extends Thread {

        private String content;

        public NetThread(String content) {
            this.content = content;
        }

        @Override
        public void run() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("access_token", access_token);
            map.put("user_id", user_id);
            // The server's message_id is the bean's complain id, and classify_id is its category
            // id.
            map.put("message_id", bean.getComplain_id());
            map.put("ans_id", bean.getAns_id());
            map.put("repcontent", content);
            map.put("classify_id", bean.getCate_id());
            EtaxJsonRequest request = EtaxJsonRequest
                    .postRequest(URLs.getURL(app.getDomain(),
                                    "/v2/console/ans_reply"), requestSuccessListener(),
                            requestErrorListener(), map);
            RequestManager.addRequest(request);
        }

    }
}
