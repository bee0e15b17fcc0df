/*
 * Runs the phone-and-password login screen. On a tap it checks the input, then a background thread
 * posts the phone, the MD5 of the password and the push channel id to sysuser_login through
 * RequestManager. The success listener saves the session values to shared preferences and opens
 * JurisdictionActivity when login_times is "0", or MainActivity otherwise. It also starts a thread
 * that downloads the avatar and passes the Bitmap to a main-thread Handler, which writes it to a
 * JPEG. The fields telephone, plainPassword, loginFlag and icon are shared across these steps, so
 * each must be set before the next step reads it.
 */
package com.sellaza.taxapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.receiver.PushMessageReceiver;
import com.sellaza.taxapp.util.Contant;
import com.sellaza.taxapp.util.FileUtil;
import com.sellaza.taxapp.util.HttpImage;
import com.sellaza.taxapp.util.Md5Util;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.StringUtil;
import com.sellaza.taxapp.util.ToastUtil;
import com.sellaza.taxapp.util.UIHelper;
import com.sellaza.taxapp.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登陆
 */

public class LogInActivity extends Activity implements View.OnClickListener {
    /**
     * Static handle to the latest instance, assigned in onCreate so other screens can reach the
     * login activity.
     */
    public static Activity activity;
    /**
     * EditText用来输入手机号，输入密码的
     */
    private EditText edt_userPhone, edt_logIn_psw;
    /**
     * Time of the last back press, used by onKeyDown; it stays 0 until the first press.
     */
    private long exitTimeMillis = 0;
    /**
     * 登录按钮
     */
    private ImageView img_login;
    private SharedPreferencesUtils spUtils;
    protected String userServerId;
    protected String user_id;
    protected String userToken;
    protected String userExpires;
    protected String userName;
    protected String taxstation_id;
    protected String taxstation_name;
    protected String icon;
    protected int boundingTax;
    /**
     * Starts empty, so when no push binding exists the request and preferences receive "" instead
     * of null.
     */
    public String deviceToken = "";
    private String pushId;
    protected String headIconPath;
    private TextView txt_register;
    private EtaxApplication app;
    /**
     * 忘记密码
     */
    private TextView search_password;
    /**
     * Raw input from the last login attempt; the listener hashes plainPassword again when it saves
     * it.
     */
    public String plainPassword, telephone, city_id;
    private ProgressDialog pdDialog;
    protected String qq_access_token, weiboId, sex, password;
    /**
     * Set to 1 by the login thread; the success listener treats code 0 as a finished login only
     * when this is 1.
     */
    protected int loginFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        activity = this;
        spUtils = SharedPreferencesUtils
                .getSharedPreferencesUtil(getApplicationContext());
        app = (EtaxApplication) getApplication();
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        edt_userPhone = (EditText) findViewById(R.id.edt_login_pho);
        edt_logIn_psw = (EditText) findViewById(R.id.edt_logIn_psw);

        img_login = (ImageView) findViewById(R.id.img_login);
        img_login.setOnClickListener(this);
        txt_register = (TextView) findViewById(R.id.txt_register);
        txt_register.setOnClickListener(this);
        search_password = (TextView) findViewById(R.id.search_password);
        search_password.setOnClickListener(this);
        // The push binding can be absent before push registration completes; pushId then stays
        // null and deviceToken stays empty.
        if (PushMessageReceiver.getPushBind() != null) {
            pushId = PushMessageReceiver.getPushBind().getUserId();
            deviceToken = PushMessageReceiver.getPushBind().getChannelId();
        }
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_login:
                telephone = edt_userPhone.getText().toString();
                plainPassword = edt_logIn_psw.getText().toString();
                // 手机号和密码均输入时正常登录
                if (!telephone.isEmpty()) {
                    if (!plainPassword.isEmpty()) {
                        if (StringUtil.isMobileNO(telephone)) {
                            // This dialog is dismissed by either the success or the error
                            // listener.
                            pdDialog = UIHelper.showProgressMessageDialog(
                                    LogInActivity.this, "正在登录");
                            new NetThread(1).start();
                        } else {
                            ToastUtil.toastDialog(LogInActivity.this, "手机号格式不正确",
                                    R.drawable.error);
                        }
                    } else {
                        ToastUtil.toastDialog(LogInActivity.this, "密码不能为空!",
                                R.drawable.error);
                    }
                } else {
                    ToastUtil.toastDialog(LogInActivity.this, "手机号不能为空!",
                            R.drawable.error);
                }
                break;
            case R.id.txt_register: {
                Intent intent = new Intent(this, RegisterActivtiy.class);
                startActivity(intent);
                break;
            }
            case R.id.search_password: {
                Intent intent = new Intent(this, SearchPassWordActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Builds a new listener for each request; it reads the activity fields rather than keeping its
     * own copies.
     */
    private Response.Listener<JSONObject> requestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            private String login_times;

            @Override
            public void onResponse(JSONObject jsonObj) {
                // Dismissed first, so every outcome below starts with the dialog closed.
                UIHelper.dissmissProgressDialog(pdDialog);
                /**
                 * 登陆成功后的情况
                 */
                if ((jsonObj.optInt("code", -1) == 0) && loginFlag == 1) {
                    user_id = jsonObj.optString("user_id");
                    userToken = jsonObj.optString("access_token");
                    userExpires = jsonObj.optString("expires_in");
                    userName = jsonObj.optString("user_name");
                    login_times = jsonObj.optString("login_times"); // 登录次数

                    // user_name 为空或值为"null"时使用默认用户名
                    if (TextUtils.isEmpty(jsonObj.optString("user_name"))
                            || jsonObj.optString("user_name").equals("null")) {
                        userName = "e税官用户";
                    } else {
                        userName = jsonObj.optString("user_name");
                    }

                    taxstation_id = jsonObj.optString("taxstation_id");
                    taxstation_name = jsonObj.optString("taxstation_name");
                    icon = jsonObj.optString("pic");
                    // 当icon变量不为空,且不是默认值时,去获取icon图片
                    if (!TextUtils.isEmpty(icon)
                            && !icon.equals("/ENTYPATH/files/enty/null")) {
                        // NetThread(5) fetches the image from the app domain joined with this icon
                        // path.
                        new Thread(new NetThread(5)).start();
                    }

                    spUtils.setValue("userName", userName);
                    // Only the MD5 digest is stored, never the typed password.
                    spUtils.setValue("password", Md5Util.getMD5Str(plainPassword));
                    spUtils.setValue("access_token", userToken);
                    spUtils.setValue("mobile", telephone);
                    spUtils.setValue("user_name", userName);
                    spUtils.setValue("user_id", user_id);

                    spUtils.setValue("device_token", deviceToken);
                    spUtils.setValue("taxstation_id", taxstation_id);
                    spUtils.setValue("taxstation_name", taxstation_name);
                    Intent intent = new Intent();
                    // A missing login_times gives "", which takes the MainActivity path; only "0"
                    // leads to JurisdictionActivity, and that path leaves isqx and Login unset.
                    if (login_times.equals("0")) {
                        intent.setClass(getApplicationContext(),
                                JurisdictionActivity.class);
                    } else {
                        spUtils.setValue("isqx", true);
                        spUtils.setValue("Login", true);
                        intent.setClass(getApplicationContext(),
                                MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(intent);
                    // Finishing removes the login screen, so Back from the next screen does not
                    // return here.
                    finish();
                } else if (((jsonObj.optInt("code", -1) == 0) && loginFlag == 2)
                        || ((jsonObj.optInt("code", -1) == 0) && loginFlag == 4)
                        || (jsonObj.optInt("code", -1) == 0) && boundingTax == 1) {
                    // 这些情况无需处理
                } else {
                    if (pdDialog != null) {
                        pdDialog.dismiss();
                    }
                    // With code 9 during a login both toasts appear: "登录失败" first, then
                    // "手机号或者密码错误".
                    if (jsonObj.optInt("code", -1) == 9) {
                        Util.toastDialog(LogInActivity.this, "登录失败", R.drawable.error, Toast.LENGTH_SHORT);
                    }
                    if (loginFlag == 1) {
                        Util.toastDialog(LogInActivity.this, "手机号或者密码错误", R.drawable.error, Toast.LENGTH_SHORT);
                    }
                }
            }
        };
    }

    class NetThread extends Thread {
        /**
         * Each thread instance sends at most one message, so a fresh Message per thread is enough.
         */
        Message msg = new Message();
        private int tag = 0;

        /**
         * 1:表示登录 5:表示获取头像
         *
         * @param tag
         */
        public NetThread(int tag) {
            this.tag = tag;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            super.run();
            if (tag == 1) {
                loginFlag = 1;
                Map<String, String> map = new HashMap<String, String>();
                map.put("mobile", telephone);
                // The server receives the MD5 hex string, the same value that is saved on success.
                map.put("password", Md5Util.getMD5Str(plainPassword));
                map.put("device_token", deviceToken);
                map.put("client_type", "2");
                map.put("push_id", "");
                final EtaxJsonRequest request = EtaxJsonRequest.postRequest(
                        URLs.getURL(app.getDomain(), "/v2/console/sysuser_login"),
                        requestSuccessListener(), requestErrorListener(), map);

                // Volley runs the request and calls back on the main thread, so the listeners can
                // touch views.
                RequestManager.addRequest(request);
            } else if (tag == 5) {// 获取头像
                // This blocks this worker thread on the download; decodeStream returns null when
                // the data is not a decodable image.
                Bitmap bit = BitmapFactory.decodeStream(HttpImage.HandlerData(URLs.getURL(app.getDomain()+icon,"")));
                // The value 3 is the only message type handleMessage acts on.
                msg.what = 3;
                msg.obj = bit;
                handler.sendMessage(msg);
                Log.i("Tag", "---" + bit);
            }
        }
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String headIconDir = Contant.AVATAR_PATH_IN_SDCARD;
            FileUtil.createSaveDir(headIconDir);
            // The file name is fixed, so each login overwrites the previous avatar.
            headIconPath = headIconDir + "/taxapptouxiang.jpg";
            if (msg.what == 3) {
                if (pdDialog != null) {
                    pdDialog.dismiss();
                }
                // Any failure while writing the file is only printed; the path is still saved
                // below.
                try {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    FileOutputStream fileout = new FileOutputStream(new File(
                            headIconPath));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileout);
                    fileout.flush();
                    fileout.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // The path is saved after every message, whether or not the image was written.
            spUtils.setValue("icons", headIconPath);
            if (!TextUtils.isEmpty(userServerId)) {
                new Thread(new NetThread(6)).start();
            }

        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity hides the soft keyboard from the focused view.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        // Returns whether the keyboard was hidden; with no focused view the touch is simply
        // consumed.
        if (v != null)
            return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        else
            return true;
    }

    // 网络请求错误的返回方法
    private Response.ErrorListener requestErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure closes the progress dialog and shows the same "网络问题" message
                // whatever the error is.
                if (pdDialog != null) {
                    pdDialog.dismiss();
                }
                Util.toastDialog(LogInActivity.this, "网络问题", R.drawable.error, Toast.LENGTH_SHORT);
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeated key events from holding Back are ignored; only the first press counts.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            long currentTime = System.currentTimeMillis();
            // A first press, or one more than 1500 ms after the last, shows the exit hint and
            // resets the timer. For example, presses at 10000 and 10800 differ by 800 ms and exit
            // the app, while a press at 12000 differs by 2000 ms and shows the hint again.
            if ((currentTime - exitTimeMillis == 0)
                    || (currentTime - exitTimeMillis > 1500)) {
                exitTimeMillis = System.currentTimeMillis();
                ToastUtil.toastDialog(LogInActivity.this,
                        getString(R.string.main_exit_app), 0);
                return true;
            } else {
                // System.exit ends the whole process, not just this activity.
                System.exit(0);
            }
        }
        // Every other key gets the platform's default handling.
        return super.onKeyDown(keyCode, event);

    }
}
