/*
 * Shows a paged, pull-to-refresh list of taxpayers fetched from the server, lets the user tick
 * entries one by one or all at once, and hands the ticked entries back to the calling screen.
 * initView reads the session values and the "tag" extra, then getTaxper posts a page request. The
 * success listener parses the items into listTaxpayerBean and posts a message to mHandler, which
 * merges earlier selections when tag is "0" and refreshes the adapter through updateView. Tapping
 * the search bar slides the layout up and opens a search screen, whose picks are merged back in
 * onActivityResult. Done, cancel and back each set a result code (4 or 5) chosen by tag before
 * finishing.
 */
package com.sellaza.taxapp.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.sellaza.taxapp.adapter.AddTaxpayerAdapter;
import com.sellaza.taxapp.bean.TaxpayerBean;
import com.sellaza.taxapp.bean.parser.TaxpayerBeanParser;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.Logger;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddTaxpayerActivity extends BaseActivity {
    private PullToRefreshListView mPullRefreshListView;
    private TextView main_head_title, main_head_right, tv_cancel;
    private ListView listView;
    private CheckBox checkbox;
    private LinearLayout rl_all;
    private RelativeLayout rl_search;
    /**
     * One-based page index: a pull-down resets it to 1, a pull-up increments it, and a failed
     * request rolls it back.
     */
    protected int pagenumber = 1;
    private int pagesize = 10;
    protected BaseAdapter addTaxpayerAdapter;
    private SharedPreferencesUtils spUtils;
    private EtaxApplication app;
    private String access_token, taxstation_id, user_id;
    /**
     * The list the adapter renders; loading, merging, select-all and returndata all work on this
     * same object, which updateView hands to the adapter once and afterwards only notifies.
     */
    private List<TaxpayerBean> listTaxpayerBean;
    /**
     * Accumulates the checked entries gathered by returndata; it is what the done button sends
     * back as "list".
     */
    private ArrayList<TaxpayerBean> list = new ArrayList<TaxpayerBean>();
    private ArrayList<TaxpayerBean> searchList = new ArrayList<TaxpayerBean>();
    /**
     * Selections passed in by the caller when tag is "0"; they are merged into the list after
     * every successful load.
     */
    private ArrayList<TaxpayerBean> selectedList = new ArrayList<TaxpayerBean>();
    private ListView actualListView;
    private String type_id;
    private ProgressDialog pdDialog;
    /**
     * Holds the most recently initialised instance, assigned in initView.
     */
    public static AddTaxpayerActivity activity = null;
    private String tag;


    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addtaxpayer);
        // Created before initView so the list exists before the first request is sent and before
        // any listener touches it.
        listTaxpayerBean = new ArrayList<TaxpayerBean>();

        initView();
    }

    private void initView() {

        activity = this;
        app = (EtaxApplication) getApplication();
        spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());

        access_token = spUtils.getString("access_token");
        taxstation_id = spUtils.getString("taxstation_id");
        user_id = spUtils.getString("user_id");
        Intent intent = getIntent();
        tag = intent.getStringExtra("tag");
        // The caller must supply a "tag" extra, since getStringExtra returns null when it is
        // absent and equals would then throw.
        if (tag.equals("0")) {
            selectedList = (ArrayList<TaxpayerBean>) intent.getSerializableExtra("list");
        }
        // The request is asynchronous and Volley delivers its response on the main thread later,
        // so the views found below already exist when the listeners use them.
        getTaxper();
        rl_all = (LinearLayout) findViewById(R.id.lin_all);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        main_head_title = (TextView) findViewById(R.id.main_head_title);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        main_head_right = (TextView) findViewById(R.id.main_head_right);
        listView = (ListView) findViewById(R.id.expandableListView);
        checkbox = (CheckBox) findViewById(R.id.iv_all_select);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Starts with pull-down only; the success listener turns on pull-up once more than five
        // entries are loaded.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        actualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Header shown means a pull-down, which reloads from page 1; footer shown means a
                // pull-up, which asks for the next page.
                if (refreshView.isHeaderShown()) {
                    pagenumber = 1;

                    getTaxper();

                } else if (refreshView.isFooterShown()) {
                    pagenumber++;

                    getTaxper();
                }

            }

        });
        main_head_title.setText("选择纳税人");
        tv_cancel.setVisibility(View.VISIBLE);
        tv_cancel.setOnClickListener(new Click());
        main_head_right.setVisibility(View.VISIBLE);
        main_head_right.setText("完成");
        rl_search.setOnClickListener(new Click());
        main_head_right.setOnClickListener(new Click());
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Select-all sets the checked flag on every loaded entry and redraws; with no
                // entries loaded it does nothing.
                if (listTaxpayerBean.size() > 0) {
                    if (isChecked) {
                        for (int i = 0; i < listTaxpayerBean.size(); i++) {
                            listTaxpayerBean.get(i).setChecked(true);
                        }
                        addTaxpayerAdapter.notifyDataSetChanged();
                    } else {
                        for (int i = 0; i < listTaxpayerBean.size(); i++) {
                            listTaxpayerBean.get(i).setChecked(false);
                        }
                        addTaxpayerAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    /**
     * 获取纳税人列表
     */
    protected void getTaxper() {

        // Each call opens a new dialog, closed by whichever listener answers or by updateView.
        pdDialog = UIHelper.showProgressDialog(this);

        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", access_token);
        map.put("taxstation_id", taxstation_id);
        map.put("user_id", user_id);
        // Paging values go as strings, for example pagesize "10" with pagenumber "2" for the
        // second page of ten.
        map.put("pagesize", String.valueOf(pagesize));
        map.put("pagenumber", String.valueOf(pagenumber));

        EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/console/notice_user_outer"), requestSuccessListener(), requestErrorListener(), map);
        RequestManager.addRequest(request);

    }


    private Response.Listener<JSONObject> requestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject jsonObj) {
                UIHelper.dissmissProgressDialog(pdDialog);

                Message msg = new Message();

                // Code 0 means success; a missing code reads as -1 and falls to the last branch.
                if (jsonObj.optInt("code", -1) == 0) {
                    // Page 1 replaces the list, while later pages append to it.
                    if (pagenumber == 1) {
                        listTaxpayerBean.clear();
                    }
                    TaxpayerBeanParser parser = new TaxpayerBeanParser();
                    try {
                        List<TaxpayerBean> listBuilder = parser.listBuilder(jsonObj.optJSONArray("items"));
                        listTaxpayerBean.addAll(listBuilder);
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = 0;
                    }
                    msg.what = 1;
                } else if (jsonObj.optInt("code", -1) == 10000) {
                    msg.what = 0;
                    UIHelper.ToastMessage(getApplicationContext(), getString(R.string.no_return_data), Toast.LENGTH_SHORT);
                } else {
                    msg.what = 0;
                }

                // Sending through mHandler ends the refresh indicator for every outcome, and only
                // what == 1 redraws the list.
                mHandler.sendMessage(msg);
                //如果页面大于5时，可以上拉和下拉，没有数据时不显示上拉
                if (listTaxpayerBean.size() > 5) {
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                }

            }
        };
    }


    private Response.ErrorListener requestErrorListener() {
        return new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Logger.d("ysyc", "error");
                UIHelper.dissmissProgressDialog(pdDialog);
                // A failed pull-up asks for the same page again on the next pull.
                if (pagenumber > 1) {
                    pagenumber--;
                }
                mHandler.sendEmptyMessage(0);
                UIHelper.noNetworkTip(AddTaxpayerActivity.this, error);
            }
        };
    }

    /**
     * Receives 1 after a successful load and 0 after any failure; both stop the refresh indicator.
     */
    private android.os.Handler mHandler = new android.os.Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            mPullRefreshListView.onRefreshComplete();
            if (msg.what == 1) {


                // Each passed-in selection replaces the server copy with the same user_id and goes
                // to the end, so its checked state survives a reload; for page A, B, C and
                // selection B the list becomes A, C, B.
                if (tag.equals("0")) {
                    if (selectedList != null && selectedList.size() > 0) {
                        for (TaxpayerBean selected : selectedList) {

                            for (TaxpayerBean old : listTaxpayerBean) {
                                if (selected.getUser_id().equals(old.getUser_id())) {
                                    listTaxpayerBean.remove(old);
                                    // Leaving the inner loop right after remove avoids a
                                    // ConcurrentModificationException from continuing to iterate
                                    // the changed list.
                                    break;
                                }
                            }
                            listTaxpayerBean.add(selected);
                        }
                    }

                }
                updateView();
            }
        }

    };

    public void reFlashView() {

    }

    /**
     * Builds the adapter lazily on the first data and attaches it to the inner list view; later
     * calls only notify it of changes.
     */
    protected void updateView() {
        UIHelper.dissmissProgressDialog(pdDialog);
        if (addTaxpayerAdapter == null) {
            addTaxpayerAdapter = new AddTaxpayerAdapter(AddTaxpayerActivity.this, listTaxpayerBean, app.getDomain());
            actualListView.setAdapter(addTaxpayerAdapter);
        }
        addTaxpayerAdapter.notifyDataSetChanged();
    }

    /**
     * A single listener for the search bar, cancel and done, dispatched by view id.
     */
    class Click implements View.OnClickListener {

        @SuppressLint("NewApi")
        public void onClick(View v) {
            if (v.getId() == R.id.rl_search) {
                // The whole layout moves up by the bar's height and stays there, because of
                // fill-after, until onActivityResult slides it back.
                y = rl_search.getHeight();
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -y);
                animation.setDuration(300);  //设置动画时间
                animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
                animation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        Intent intent = new Intent();
                        intent.setClass(AddTaxpayerActivity.this, TaxerSearchActivity.class);
                        // The current entries go as an array; the search screen's picks come back
                        // under the same key.
                        intent.putExtra("listTaxpayerBean", (Serializable) listTaxpayerBean.toArray());
                        // onActivityResult checks neither this request code nor the result code,
                        // so any return triggers the slide-back and the merge.
                        startActivityForResult(intent, 100);
                        overridePendingTransition(R.anim.animation_2,
                                R.anim.animation_1);
                    }
                });
                rl_all.startAnimation(animation);
            } else if (v.getId() == R.id.tv_cancel) {
                // Cancel returns 4 with tag "1" for tag "0" and 5 with tag "0" for tag "1", with
                // no list; tag "2" sets no result.
                if (tag.equals("0")) {
                    Intent intent = new Intent(AddTaxpayerActivity.this, PublishNoticeActivity.class);
                    intent.putExtra("tag", "1");
                    setResult(4, intent);
                } else if (tag.equals("1")) {
                    Intent intent = new Intent(AddTaxpayerActivity.this, FeedbackDetailsActivity.class);
                    intent.putExtra("tag", "0");
                    setResult(5, intent);
                } else if (tag.equals("2")) {

                }

                finishActivity();
            } else if (v.getId() == R.id.main_head_right) {


                // returndata runs before the list is attached, so the checked entries are in list
                // when the result is sent.
                if (tag.equals("0")) {
                    Intent intent = new Intent(AddTaxpayerActivity.this, PublishNoticeActivity.class);
                    intent.putExtra("tag", "0");
                    returndata();
                    intent.putExtra("list", list);
                    setResult(4, intent);
                } else if (tag.equals("1")) {
                    Intent intent = new Intent(AddTaxpayerActivity.this, AddGroupActivity.class);
                    intent.putExtra("tag", "1");
                    returndata();
                    intent.putExtra("list", list);
                    setResult(5, intent);

                }


                finishActivity();
            }
        }
    }

    public int y;

    /**
     * Back mirrors cancel, except that for tag "0" it also attaches list as it stands, without
     * calling returndata first.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (tag.equals("0")) {
                Intent intent = new Intent(AddTaxpayerActivity.this, PublishNoticeActivity.class);
                intent.putExtra("list", list);
                intent.putExtra("tag", "1");
                setResult(4, intent);
            } else if (tag.equals("1")) {
                Intent intent = new Intent(AddTaxpayerActivity.this, FeedbackDetailsActivity.class);
                intent.putExtra("tag", "0");
                setResult(5, intent);
            }

            finishActivity();
        }
        // The key event still goes to the base class after the result is set and finishing has
        // started.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Collects checked entries into list and skips any that list already contains, so repeated
     * calls do not add an entry twice.
     */
    private void returndata() {
        for (int i = 0; i < listTaxpayerBean.size(); i++) {
            if (listTaxpayerBean.get(i).isChecked()) {
                if (!list.contains(listTaxpayerBean.get(i))) {
                    list.add(listTaxpayerBean.get(i));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reverses the search animation, moving the layout from minus the bar's height back to its
        // place.
        TranslateAnimation animation = new TranslateAnimation(0, 0, -rl_search.getHeight(), 0);
        animation.setDuration(300);  //设置动画时间
        animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
        rl_all.startAnimation(animation);
        // The previous search result is cleared before being replaced; with no returned data
        // searchList becomes null and nothing is merged.
        if (searchList != null) {
            searchList.clear();
        }
        searchList = data != null ? (ArrayList<TaxpayerBean>) data.getSerializableExtra("listTaxpayerBean") : null;

        if (searchList != null) {
            // Uses the same user_id replacement as the handler; an empty result leaves the list
            // unchanged and skips the redraw.
            if (searchList.size() != 0) {
                for (TaxpayerBean taxpayerBean : searchList) {
                    for (TaxpayerBean old : listTaxpayerBean) {
                        if (taxpayerBean.getUser_id().equals(old.getUser_id())) {
                            listTaxpayerBean.remove(old);
                            break;
                        }
                    }
                    listTaxpayerBean.add(taxpayerBean);
                }
                updateView();
            }
        }
    }

}
