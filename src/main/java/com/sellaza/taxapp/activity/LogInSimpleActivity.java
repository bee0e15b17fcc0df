/*
 * Implements a login screen that uses a phone number and an SMS code. Tapping the login image or
 * the get-code text checks the phone field and starts a NetThread whose tag picks a Volley POST to
 * the login or the verify-code endpoint. Both requests share requestSuccessListener and
 * requestErrorListener, which run on the UI thread. A successful login saves user fields to
 * SharedPreferences, may start a second NetThread to fetch the avatar, and opens the next screen.
 * A successful code request starts a Timer that posts a countdown to handler, which also writes
 * the downloaded avatar to disk; pdDialog and timer are shared across all these paths.
 */
package com.sellaza.taxapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.StringUtil;
import com.sellaza.taxapp.util.ToastUtil;
import com.sellaza.taxapp.util.UIHelper;
import com.sellaza.taxapp.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LogInSimpleActivity extends Activity implements View.OnClickListener {
    private ImageView img_login;
    private ProgressDialog pdDialog;
    private EditText edt_userPhone;
    private EditText et_checkcode;
    private TextView txt_register;
    private TextView search_password;
    /**
     * Holds the one live countdown timer; it is replaced on each successful code request and
     * cancelled when the countdown reaches zero or in onDestroy.
     */
    private Timer timer;
    private TextView tv_CheckCode_timer;
    public String telephone;

    public String city_id;
    public String md5password;
    protected String userName;// 用户姓名
    protected String user_id;//用户id
    protected String icon;
    protected String sex;
    protected String userToken;
    protected String taxstation_name;
    protected String userExpires;
    protected String userServerId;
    protected String login_times;
    protected String taxstation_id;
    protected String password;
    protected String weiboId;
    protected String phone_number;
    protected String verification_code;
    protected String headIconPath;//头像地址
    private String pushId;
    private SharedPreferencesUtils spUtils;
    private EtaxApplication app;
    protected String qq_access_token;
    /**
     * Static reference to the most recently created instance, assigned in onCreate so other
     * classes can reach this screen.
     */
    public static Activity activity;
    private String vcode;
    /**
     * loginFlag is set by NetThread before each request, but the success listener checks its own
     * loginFlag parameter instead; boundingTax is never assigned here and stays 0.
     */
    protected int loginFlag, boundingTax;
    /**
     * Time of the last back press that showed the exit hint; starts at 0, so the first press
     * always counts as a first press.
     */
    private long exitTimeMillis = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginsimple);
        activity = this;
        // spUtils must be ready before initView, which reads device_token from it as a fallback.
        spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
        app = (EtaxApplication) getApplication();
        initView();
    }

    private void initView() {
        edt_userPhone = (EditText) findViewById(R.id.edt_login_pho);
        img_login = (ImageView) findViewById(R.id.img_login);
        img_login.setOnClickListener(this);
        txt_register = (TextView) findViewById(R.id.txt_register);
        txt_register.setOnClickListener(this);
        search_password = (TextView) findViewById(R.id.search_password);
        search_password.setOnClickListener(this);
        et_checkcode = (EditText) findViewById(R.id.et_checkcode);
        tv_CheckCode_timer = (TextView) findViewById(R.id.tv_get_checkcode);
        tv_CheckCode_timer.setOnClickListener(this);
        // The push binding gives pushId and the channel id used as deviceToken; getPushBind is
        // called again for each field.
        if (PushMessageReceiver.getPushBind() != null) {
            pushId = PushMessageReceiver.getPushBind().getUserId();
            deviceToken = PushMessageReceiver.getPushBind().getChannelId();
        }
        // Falls back to the token saved by an earlier successful login when push has not bound
        // yet.
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = spUtils.getString("device_token");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_login: // 登陆
                // telephone and vcode are copied into fields here because NetThread reads them on
                // its own thread.
                telephone = edt_userPhone.getText().toString();
                vcode = et_checkcode.getText().toString();
                // Checks run in order (phone empty, code empty, phone format), and only the first
                // failing check shows an error.
                if (!telephone.isEmpty()) {
                    if (!vcode.isEmpty()) {
                        if (StringUtil.isMobileNO(telephone)) {
                            pdDialog = UIHelper.showProgressMessageDialog(this, "正在登录");
                            new NetThread(1).start();
                        } else {
                            ToastUtil.toastDialog(LogInSimpleActivity.this, "手机号格式不正确", R.drawable.error);
                        }
                    } else {
                        ToastUtil.toastDialog(LogInSimpleActivity.this, "验证码不能为空!", R.drawable.error);
                    }
                } else {
                    ToastUtil.toastDialog(LogInSimpleActivity.this, "手机号不能为空!", R.drawable.error);
                }

                break;
            case R.id.tv_get_checkcode://获取验证码
                // The get-code path also checks connectivity, which the login path does not, and
                // reports "check network" only when the number is valid but offline.
                telephone = edt_userPhone.getText().toString();
                if (TextUtils.isEmpty(telephone)) {
                    Util.toastDialog(LogInSimpleActivity.this, "请填写手机号", R.drawable.error, Toast.LENGTH_SHORT);
                } else if (!StringUtil.isMobileNO(telephone)) {
                    Util.toastDialog(LogInSimpleActivity.this, "您填写的手机格式不正确", R.drawable.error, Toast.LENGTH_SHORT);
                } else if (StringUtil.isMobileNO(telephone) && StringUtil.isConnect(getApplicationContext())) {
                    pdDialog = new ProgressDialog(LogInSimpleActivity.this);
                    pdDialog.setMessage("请稍后...");
                    pdDialog.setCancelable(false);
                    pdDialog.setIndeterminate(false);
                    pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pdDialog.show();
                    // Wraps a NetThread in a plain Thread; only NetThread.run executes, so this
                    // works the same as calling start on it directly.
                    new Thread(new NetThread(2)).start();
                } else {
                    Util.toastDialog(LogInSimpleActivity.this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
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
     * 登录及获取验证码成功响应监听器
     *
     * @param loginFlag 本次请求的tag，1 登录，2 获取验证码
     */
    private Response.Listener<JSONObject> requestSuccessListener(final int loginFlag) {
        // Both the login request (tag 1) and the code request (tag 2) share this listener, and it
        // branches on the captured tag and the server's code field, where 0 means success.
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                // Closes the spinner before any branch so neither success nor failure leaves it on
                // screen.
                UIHelper.dissmissProgressDialog(pdDialog);
                {
                    // optInt returns -1 when "code" is missing, so a response without it goes to
                    // the failure branch.
                    if (jsonObj.optInt("code", -1) == 0 && loginFlag == 1) {
                        user_id = jsonObj.optString("user_id");
                        userToken = jsonObj.optString("access_token");
                        userExpires = jsonObj.optString("expires_in");
                        userName = jsonObj.optString("user_name");
                        login_times = jsonObj.optString("login_times");
                        // The name read just above is replaced with a default when the server
                        // sends an empty value or the literal text "null".
                        if (!TextUtils.isEmpty(jsonObj.optString("user_name")) && !jsonObj.optString("user_name").equals("null") ) {
                            userName = jsonObj.optString("user_name");
                        } else {
                            userName = "e税官用户";
                        }
                        taxstation_id = jsonObj.optString("taxstation_id");
                        taxstation_name = jsonObj.optString("taxstation_name");
                        icon = jsonObj.optString("pic");
                        //下载头像
                        if (!TextUtils.isEmpty(icon) && !icon.equals("/ENTYPATH/files/enty/null")) {
                            new Thread(new NetThread(5)).start();
                        }
                        // These keys are written before the next screen starts so it can read the
                        // session. The same name goes under both userName and user_name, and
                        // password stores md5password, which is not set here.
                        spUtils.setValue("userName", userName);
                        spUtils.setValue("password", md5password);
                        spUtils.setValue("access_token", userToken);
                        spUtils.setValue("mobile", telephone);
                        spUtils.setValue("user_name", userName);
                        spUtils.setValue("user_id", user_id);

                        spUtils.setValue("device_token", deviceToken);

                        spUtils.setValue("taxstation_id", taxstation_id);
                        spUtils.setValue("taxstation_name", taxstation_name);
                        Intent intent = new Intent();
                        // A login_times of "0" opens JurisdictionActivity without setting isqx or
                        // Login. Any other value, including an empty string when the field is
                        // missing, marks the user logged in and opens MainActivity.
                        if (login_times.equals("0")) {
                            intent.setClass(getApplicationContext(), JurisdictionActivity.class);
                        } else {
                            spUtils.setValue("isqx", true);
                            spUtils.setValue("Login", true);
                            intent.setClass(getApplicationContext(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }

                        startActivity(intent);
                        finish();
                    } else if (jsonObj.optInt("code", -1) == 0 && loginFlag == 2) {// 获取验证码
                        verification_code = jsonObj.optString("verification_code");
                        phone_number = jsonObj.optString("mobile");
                        spUtils.setValue("verification_code", verification_code);
                        spUtils.setValue("register_phone", phone_number);
                        tv_CheckCode_timer.setBackgroundResource(R.drawable.get_checkcode_select);
                        tv_CheckCode_timer.setEnabled(false);
                        // Cancelling any earlier timer stops two countdowns from posting to
                        // handler at once.
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        // 每秒发送一次倒计时
                        TimerTask task = new TimerTask() {
                            // Each tick posts i and then decrements it. Ticks run at 0 s, 1 s, and
                            // so on, so the handler sees 100, 99 … 0, and the zero tick arrives
                            // about 100 seconds after the first.
                            int i = 100;

                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = i--;
                                handler.sendMessage(msg);
                            }
                        };
                        // Zero delay shows "100s" at once; after that the task runs every 1000 ms.
                        timer.schedule(task, 0, 1000);
                    } else if ((jsonObj.optInt("code", -1) == 0 && loginFlag == 4) || (jsonObj.optInt("code", -1) == 0 && boundingTax == 1)) {// 光速绑定税务局
                    } else {
                        // Any other response re-enables the get-code text so the user can retry.
                        tv_CheckCode_timer.setEnabled(true);
                        if (pdDialog != null) {
                            pdDialog.dismiss();
                        }
                        // Code 9 and a failed login (tag 1) can both be true, so two toasts may
                        // show for one response.
                        if (jsonObj.optInt("code", -1) == 9) {
                            Util.toastDialog(LogInSimpleActivity.this,
                                    "登录失败", R.drawable.error, Toast.LENGTH_SHORT);
                        }
                        // A failed code request (tag 2) whose code is not 9 shows no message.
                        if (loginFlag == 1) {
                            Util.toastDialog(LogInSimpleActivity.this,
                                    "手机号或者验证码错误", R.drawable.error, Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        };
    }

    /**
     * 计时器handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Countdown values 1–100 update the label, 0 or below restores the button and stops
            // the timer, and the avatar message (1000) skips both branches.
            if (msg.what > 0 && msg.what <= 100) {
                tv_CheckCode_timer.setText(msg.what + "s" + "重新获取 ");
            } else if (msg.what <= 0) {
                tv_CheckCode_timer.setEnabled(true);
                tv_CheckCode_timer.setText("获取验证码");
                tv_CheckCode_timer.setBackgroundResource(R.drawable.get_checkcode);
                timer.cancel();
            }
            // 保存头像
            String photoPath = Contant.AVATAR_PATH_IN_SDCARD;
            // Runs for every message, including each countdown tick, so the save folder is created
            // and headIconPath is set before any avatar is written.
            FileUtil.createSaveDir(photoPath);
            headIconPath = photoPath + "/taxapptouxiang" + ".jpg";
            // 1000 is the what value set by NetThread tag 5 for the decoded avatar bitmap.
            if (msg.what == 1000) {
                if (pdDialog != null) {
                    pdDialog.dismiss();
                }
                try {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    FileOutputStream fileout = new FileOutputStream(new File(headIconPath));
                    // If decodeStream returned null, compress throws, the catch logs it, and no
                    // image is written.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileout);
                    fileout.flush();
                    fileout.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs for every message, so the icons key is set to headIconPath whether or not an
            // avatar was saved.
            spUtils.setValue("icons", headIconPath);
        }
    };

    /**
     * error回调
     */
    private Response.ErrorListener requestErrorListener() {
        // Shared by both requests: it undoes the UI lock for either kind of failure, re-enabling
        // the get-code text and the login image.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pdDialog != null) {
                    pdDialog.dismiss();
                }
                tv_CheckCode_timer.setEnabled(true);
                img_login.setEnabled(true);
                Util.toastDialog(LogInSimpleActivity.this, "网络问题", R.drawable.error, Toast.LENGTH_SHORT);
            }
        };
    }


    /**
     * 网络线程
     */
    class NetThread extends Thread {
        /**
         * Selects the work in run: 1 logs in, 2 requests a code, 4 does nothing, 5 downloads the
         * avatar.
         */
        private int tag = 0;
        /**
         * Created per thread, so each avatar download posts its own Message to handler.
         */
        Message msg = new Message();

        public NetThread(int tag) {
            this.tag = tag;
        }

        @Override
        public void run() {
            // Thread.run with no Runnable does nothing here; when wrapped in another Thread, that
            // outer Thread is what calls this method.
            super.run();
            if (tag == 1) {// 登录
                loginFlag = 1;
                // Reads the saved token again in case push bound or a value was saved after
                // initView.
                if (TextUtils.isEmpty(deviceToken)) {
                    deviceToken = spUtils.getString("device_token");
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("mobile", telephone);
                // password and push_id are sent empty; this login relies on the SMS code in
                // virify_code.
                map.put("password", "");
                map.put("device_token", deviceToken);
                map.put("client_type", "2");
                map.put("push_id", "");
                map.put("virify_code", vcode);
                // Only adds the request to the queue; its listeners later run on the UI thread, so
                // this thread ends right away.
                EtaxJsonRequest request = EtaxJsonRequest.postRequest(
                        URLs.getURL(app.getDomain(), "/v2/console/sysuser_login"),
                        requestSuccessListener(tag), requestErrorListener(), map);
                RequestManager.addRequest(request);
            } else if (tag == 2) {// 获取验证码
                loginFlag = 2;
                Map<String, String> map = new HashMap<String, String>();
                map.put("mobile", telephone);
                // Passes "4" as the code type for this login flow.
                map.put("type", "4");
                EtaxJsonRequest request = EtaxJsonRequest.postRequest(
                        URLs.getURL(app.getDomain(), "/v2/console/get_verify_code"),
                        requestSuccessListener(tag), requestErrorListener(), map);
                RequestManager.addRequest(request);
            } else if (tag == 4) {//光速绑定

            } else if (tag == 5) {//下载头像
                // Joins the domain and icon path into one string, passes an empty second argument
                // to URLs.getURL, and then decodes the stream on this background thread.
                Bitmap bit = BitmapFactory.decodeStream(HttpImage.HandlerData(URLs.getURL(app.getDomain() + icon, "")));
                msg.what = 1000;
                msg.obj = bit;
                handler.sendMessage(msg);
                Log.i("Tag", "---" + bit);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity hides the soft keyboard for the focused view.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
            // Returns whether the keyboard was hidden, which reports whether the activity consumed
            // the touch.
            return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return true;
    }

    /**
     * Push channel id sent as device_token at login and saved after success; it starts empty until
     * initView or NetThread fills it.
     */
    public String deviceToken = "";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat events from a held key are ignored, so only separate presses count toward the
        // exit check.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            long currentTimeMillis = System.currentTimeMillis();
            // A press more than 1500 ms after the last hint, or in the same millisecond, shows the
            // hint again. Example: presses at 10000 and 11200 are 1200 ms apart, so the second one
            // exits.
            if (currentTimeMillis - exitTimeMillis == 0 || currentTimeMillis - exitTimeMillis > 1500) {
                exitTimeMillis = System.currentTimeMillis();
                ToastUtil.toastDialog(LogInSimpleActivity.this, this.getString(R.string.main_exit_app), 0);
                return true;
            } else {
                // Ends the whole process, not just this activity, so finish and the rest of the
                // back handling never run.
                System.exit(0);
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // 停止倒计时
        if (timer != null) {
            // Stops the countdown so its TimerTask doesn't keep posting to handler after the
            // screen is gone.
            timer.cancel();
        }
        super.onDestroy();
    }
}
