/*
 * Shows notices in a pull-to-refresh list with two tabs, and each tap on an item opens a detail
 * screen chosen by the item's type. The tab index in tag and the page number in pagenumber go into
 * the parameters of both request methods, and both post to the same endpoint. Both use the same
 * success and error listeners. The success listener clears or appends to listNoticeBean and then
 * posts a message to mHandler, which ends the refresh animation and rebinds the adapter. A pull
 * from the top reloads page 1, and a pull from the bottom, offered only once more than five
 * notices are held, loads the next page.
 */
package com.sellaza.taxapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.adapter.NoticeAdapter;
import com.sellaza.taxapp.bean.NoticeBean;
import com.sellaza.taxapp.bean.parser.NoticeBeanParser;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.Logger;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NoticeActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView mPullRefreshListView;
    private ListView actualListView;
    private NoticeAdapter mAdapter;
    /**
     * Backing list handed to the adapter when it is first created, so later clears and appends
     * show up after notifyDataSetChanged; the item click listener also reads from it by position.
     */
    private List<NoticeBean> listNoticeBean = new ArrayList<NoticeBean>();
    private ImageView main_head_left;
    private TextView main_head_title;
    private RelativeLayout rl_title1, rl_title2;
    /**
     * True while the red underline sits under the first tab, so the slide animation plays only
     * when the tab actually changes.
     */
    private Boolean isleft = true;
    private EtaxApplication app;
    private ImageView redline;
    /**
     * 0 for the first tab and 1 for 发出的通知; getNotices sends it as "type" and refreshNotices as
     * "reply_type".
     */
    private int tag = 0;
    /**
     * Screen width in pixels; the underline is a third of it wide and slides half of it between
     * tabs.
     */
    private int width;
    private ProgressDialog pdDialog;
    private String key, type;

    // 分页参数
    private int pagesize = 10;
    /**
     * Stays 0 until onResume sets it to 1. Refresh and tab switch reset it to 1, and the success
     * listener clears the list only when it is 1.
     */
    private int pagenumber;
    private SharedPreferencesUtils sharedUtil;
    private String access_token, user_id, taxstation_id;
    private TextView tv_notic1, tv_notic2;

    /**
     * Created on the main thread, so UI work here is on the main thread. Every message stops the
     * pull animation, but only what == 1 rebinds the list; what == 0 leaves the list as it was.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            mPullRefreshListView.onRefreshComplete();
            switch (msg.what) {
                case 1: // 有数据
                    updateView();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice);
        // Search text from the caller, sent as key_word on every request; a missing extra leaves
        // it null.
        key = getIntent().getStringExtra("key");
        initView();
        // The first load uses the "type" parameter and shows a progress dialog. Pull refreshes go
        // through refreshNotices instead. A "tag" extra of 1 opens on 发出的通知, as a tap on it does.
        if (getIntent().getIntExtra("tag", 0) == 1) {
            rl_title2.performClick();
        } else {
            getNotices();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        app = (EtaxApplication) getApplication();

        WindowManager windowManager = (WindowManager) getSystemService(this.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();// 为获取屏幕宽、高

        width = display.getWidth();
        sharedUtil = SharedPreferencesUtils
                .getSharedPreferencesUtil(getApplicationContext());
        access_token = sharedUtil.getString("access_token");
        taxstation_id = sharedUtil.getString("taxstation_id");
        user_id = sharedUtil.getString("user_id");

        tv_notic1 = (TextView) findViewById(R.id.tv_notic1);
        tv_notic2 = (TextView) findViewById(R.id.tv_notic2);
        rl_title1 = (RelativeLayout) findViewById(R.id.rl_title1);
        rl_title2 = (RelativeLayout) findViewById(R.id.rl_title2);
        main_head_title = (TextView) findViewById(R.id.main_head_title);
        main_head_left = (ImageView) findViewById(R.id.main_head_left);
        main_head_left.setVisibility(View.VISIBLE);
        main_head_left.setOnClickListener(this);
        main_head_title.setText("通知");
        redline = (ImageView) findViewById(R.id.red_line);
        ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(redline
                .getLayoutParams());
        mp.setMargins(0, 0, 0, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                mp);
        // Underline width is one third of the screen, e.g. 1080 px wide gives a 360 px line.
        layoutParams.width = width / 3;
        redline.setLayoutParams(layoutParams);
        rl_title1.setOnClickListener(new MyClick());
        rl_title2.setOnClickListener(new MyClick());

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Only the pull from the top is enabled at first; the success listener turns on the bottom
        // pull once more than five notices are held.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        actualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);
        actualListView.setOnItemClickListener(new OnItemClick());
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A pull from the top restarts at page 1, so the response replaces the
                        // list; a pull from the bottom asks for the next page, whose items are
                        // appended.
                        if (refreshView.isHeaderShown()) {
                            pagenumber = 1;
                            refreshNotices();
                        } else if (refreshView.isFooterShown()) {
                            pagenumber++;
                            refreshNotices();
                        }
                    }
                });

    }

    @Override
    protected void onResume() {
        // Set before super.onResume, so the response to the first load replaces the list. A
        // return to this screen keeps the pages already shown, so a pull from the bottom goes on
        // with the next one.
        pagenumber = Math.max(pagenumber, 1);
        super.onResume();
    }

    /**
     * 请求网络
     */
    protected void refreshNotices() {
        // Unlike getNotices, sends taxstation_id, reply_type and flag, and shows no progress
        // dialog.
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", access_token);
        map.put("taxstation_id", taxstation_id);
        map.put("user_id", user_id);
        map.put("pagesize", String.valueOf(pagesize));
        map.put("pagenumber", String.valueOf(pagenumber));
        map.put("reply_type", String.valueOf(tag));
        map.put("key_word", key);
        // flag is "2" only when type equals "2"; any other value, null included, sends "1".
        if ("2".equals(type)) {
            map.put("flag", "2");
        } else {
            map.put("flag", "1");
        }

        EtaxJsonRequest request = EtaxJsonRequest
                .postRequest(URLs.getURL(app.getDomain(),
                                "/v2/console/notice_list_mynotice"), requestSuccessListener(),
                        requestErrorListener(), map);
        RequestManager.addRequest(request);
    }

    /**
     * 请求网络
     */
    protected void getNotices() {
        // Reuses a dialog that is still showing; both listeners null the field after dismissing,
        // so the next first load makes a new one.
        if (pdDialog == null)
            pdDialog = UIHelper.showProgressDialog(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", access_token);
        map.put("user_id", user_id);
        map.put("pagesize", String.valueOf(pagesize));
        map.put("pagenumber", String.valueOf(pagenumber));
        map.put("type", String.valueOf(tag));
        map.put("key_word", key);
        EtaxJsonRequest request = EtaxJsonRequest
                .postRequest(URLs.getURL(app.getDomain(),
                                "/v2/console/notice_list_mynotice"), requestSuccessListener(),
                        requestErrorListener(), map);
        RequestManager.addRequest(request);
    }

    /**
     * 请求网络失败响应
     */
    private Response.ErrorListener requestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.d("ysyc", "error");
                UIHelper.dissmissProgressDialog(pdDialog);
                // Cleared so getNotices creates a fresh dialog next time instead of reusing a
                // dismissed one.
                pdDialog = null;
                // ends the refresh animation of a pull
                mHandler.sendEmptyMessage(0);
                UIHelper.noNetworkTip(NoticeActivity.this, volleyError);
            }

        };
    }

    /**
     * 请求网络成功响应
     */
    private Response.Listener<JSONObject> requestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                UIHelper.dissmissProgressDialog(pdDialog);
                pdDialog = null;
                Message msg=new Message();
                // Code 0 is success. On page 1 the list is emptied before the parsed items are
                // added; on page 2 with a page size of 10 the items become positions 11 to 20.
                if (jsonObj.optInt("code", -1) == 0) {
                    if (pagenumber == 1) {
                        listNoticeBean.clear();
                    }
                    NoticeBeanParser parser = new NoticeBeanParser();
                    try {
                        listNoticeBean.addAll(parser.listBuilder(jsonObj.optJSONArray("items")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = 0;
                    }
                    msg.what=1;
                } else if(jsonObj.optInt("code", -1) == 10000){
                    msg.what = 1;
                    if (pagenumber == 1) {
                        listNoticeBean.clear();
                    }
                    UIHelper.ToastMessage(getApplicationContext(),getString(R.string.no_return_data), Toast.LENGTH_SHORT);
                }else{
                    msg.what = 0;
                }
                mHandler.sendMessage(msg);
                // Once switched to both directions the mode is not set back in this class, so the
                // bottom pull stays on even after a later load returns fewer items.
                if (listNoticeBean.size() > 5) {
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }

        };
    }

    /**
     * Registered only on the back arrow in the header, so any click here closes the screen.
     */
    @Override
    public void onClick(View v) {
        finishActivity();
    }

    /**
     * 更新界面
     */
    protected void updateView() {
        mPullRefreshListView.onRefreshComplete();
        // The adapter is made once, on the first successful load, and bound to listNoticeBean;
        // later loads only need notifyDataSetChanged.
        if (mAdapter == null) {
            mAdapter = new NoticeAdapter(this, listNoticeBean, null, "");
            actualListView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 点击事件
     *
     */
    class MyClick implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_title1) {
                if (!isleft) {
                    // Slides the line from half the screen width back to 0, e.g. from 540 px on a
                    // 1080 px screen; setFillAfter keeps it at the end point, because the
                    // animation does not move the view's layout position.
                    TranslateAnimation animation = new TranslateAnimation(
                            width / 2, 0, 0, 0);
                    animation.setDuration(500);
                    animation.setFillAfter(true);
                    redline.startAnimation(animation);
                    isleft = true;
                }
                // Even a tap on the tab already selected resets to page 1 and reloads with the
                // progress dialog.
                tag = 0;
                pagenumber = 1;
                getNotices();
            } else if (v.getId() == R.id.rl_title2) {
                if (isleft) {
                    TranslateAnimation animation = new TranslateAnimation(0,
                            width / 2, 0, 0);
                    animation.setDuration(500);
                    animation.setFillAfter(true);
                    redline.startAnimation(animation);
                    isleft = false;
                }
                tag = 1;
                pagenumber = 1;
                getNotices();
            }
        }

    }

    /**
     * ListView条目点击事件
     *
     */
    class OnItemClick implements AdapterView.OnItemClickListener {

        private Intent intent = null;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The pull-to-refresh list puts its header at position 0 of the inner list, so the
            // data index is position minus one.
            NoticeBean bean = listNoticeBean.get(position - 1);
            // Type "0" opens the meeting detail screen and any other type opens the message detail
            // screen; both get the whole bean under "bean".
            if (bean.getType().equals("0")) {
                intent = new Intent(NoticeActivity.this, MeettingDetailsActivity.class);
                intent.putExtra("bean", bean);
            } else {
                intent = new Intent(NoticeActivity.this, MessageDetailsActivity.class);
                intent.putExtra("bean", bean);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }

    }

}
