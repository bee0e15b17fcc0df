/*
 * Lets the user draw a gesture pattern, draw it again to confirm it, and then saves it to shared
 * preferences under "gpassword" with "isopen" set to true. A ContentView placed into body_layout
 * reports each drawing stage through Drawl.GestureCallBack. drawing and minlen update the
 * LockIndicator preview. fisrt stores the first pattern and asks for a repeat, checkedFail reports
 * a mismatch, and checkedSuccess saves the pattern and closes the screen. Leaving through the
 * header icon, the back key or the recovery link removes the stored pattern, and the first two
 * also set "isopen" to false.
 */
package com.sellaza.taxapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.gesture.ContentView;
import com.sellaza.taxapp.gesture.Drawl;
import com.sellaza.taxapp.gesture.LockIndicator;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.ToastUtil;

/**
 * 手势密码设置
 */
public class SetGesturePassWordActivity extends Activity implements
        View.OnClickListener {
    // 标题：
    private TextView main_head_title;
    // 标题左边；
    private ImageView main_head_left;
    // 退出按钮：
    private Button btn_exit;
    private RelativeLayout relative1, relative2, relative3, relative4;
    // 手势：
    private ContentView content;
    // 外部容器：
    private FrameLayout body_layout;
    //显示手势密码状态的：
    private TextView tv_notice;
    // 进度
    private ProgressDialog pdDialog;
    private SharedPreferencesUtils spUtils;
    private LockIndicator lock_title;
    //密码找回
    private TextView tv_lookpassword;
    private EtaxApplication app;
    private SharedPreferencesUtils preferencesUtils;

    /**
     * 首先加载的方法:
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setgesturepassword);
        initView();
    }

    /**
     * 初始化控件和按钮
     */
    private void initView() {
        // Must run before the callbacks below are created, because every one of them that saves
        // anything writes through spUtils.
        spUtils = SharedPreferencesUtils
                .getSharedPreferencesUtil(getApplicationContext());
        app = (EtaxApplication) getApplication();
        //顶部的标题：
        main_head_title = (TextView) this.findViewById(R.id.main_head_title);
        tv_notice = (TextView) this.findViewById(R.id.tv_notice);
        lock_title = (LockIndicator) this.findViewById(R.id.lock_title);
        tv_lookpassword = (TextView) findViewById(R.id.tv_lookpassword);
        tv_lookpassword.setOnClickListener(this);
        main_head_left = (ImageView) this.findViewById(R.id.main_head_left);
        main_head_title.setText("开启手势密码");
        // 显示退出按钮
        main_head_left.setVisibility(View.VISIBLE);
        main_head_left.setOnClickListener(this);
        //手势键盘按钮:
        body_layout = (FrameLayout) this.findViewById(R.id.body_layout);
        // Read once at creation and handed to ContentView. fisrt later writes the unconfirmed
        // first drawing under this same key, so the key can hold a half-finished pattern until
        // checkedSuccess or one of the exit paths runs.
        String savedPassword = spUtils.getString("gpassword");
        content = new ContentView(this, savedPassword, new Drawl.GestureCallBack() {
            @Override
            public void checkedSuccess(String password) {//手势密码创建成功
                ToastUtil.toastDialog(SetGesturePassWordActivity.this, "设置成功", R.drawable.success);
                // The confirmed pattern overwrites the first drawing stored by fisrt, and "isopen"
                // true is what the back icon and back key later turn off.
                spUtils.setValue("gpassword", password);
                spUtils.setValue("home", false);
                spUtils.setValue("isopen", true);//开启了手势密码
                // The gesture view reference is dropped before the activity closes.
                content = null;
                finish();
            }

            @Override
            public void checkedFail(String password) {//与上次密码不一致
                tv_notice.setText("与上一次绘制不一致，请重新输入密码");
                // The red colour is not reset by fisrt or drawing, so later notices keep showing
                // in red.
                tv_notice.setTextColor(getResources().getColor(R.color.red));
                lock_title.setPath(password);
            }

            @Override
            public void fisrt(String password) {//设置手势密码
                tv_notice.setText("请再次绘制手势密码");
                // The first drawing is kept under the final key so a mismatch can be checked
                // against it. If setup is abandoned, only the exit paths below remove it.
                spUtils.setValue("gpassword", password);
                lock_title.setPath(password);
            }

            @Override
            public void drawing(String password) {
                lock_title.setPath(password);
            }

            @Override
            public void minlen(String password) {
                // Called when Drawl rejects a pattern as too short. The preview still shows what
                // was drawn.
                tv_notice.setText("不能少于4个点");
                tv_notice.setTextColor(getResources().getColor(R.color.red));
                lock_title.setPath(password);
            }
        });
        // Puts the gesture grid into body_layout so that it appears on screen.
        content.setParentView(body_layout);
    }

    /**
     * 点击事件的回掉监听
     */

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.main_head_left) {
            // Cancelling from the header discards any pattern and turns the gesture lock off.
            spUtils.remove("gpassword");
            spUtils.setValue("isopen", false);//关闭了手势密码
            finish();
        } else if (view.getId() == R.id.tv_lookpassword) {//密码找回
            // The recovery link removes the pattern but leaves "isopen" unchanged before it opens
            // GesturePassWordBackActivity.
            spUtils.remove("gpassword");
            Intent intent = new Intent(SetGesturePassWordActivity.this, GesturePassWordBackActivity.class);
            startActivity(intent);
            finish();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 makes a held back key act only once. The event is still passed to
        // super.onKeyDown afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            spUtils.remove("gpassword");
            spUtils.setValue("isopen", false);//关闭了手势密码
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
