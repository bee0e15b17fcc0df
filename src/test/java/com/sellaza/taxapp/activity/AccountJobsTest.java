package com.sellaza.taxapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.StandIn;
import com.sellaza.taxapp.fragment.Commission;
import com.sellaza.taxapp.fragment.Mine;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/** Issue 7: start as a guest, log in, register, passwords, functions, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/** What the stand-in prints: the SMS codes it sends. */
	private static final StringBuffer console = new StringBuffer();
	static {
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				console.append((char) b);
			}
		}, true));
	}
	/** New users get numbers of their own, since the stand-in's state outlives a test. */
	private static int next = (int) (System.currentTimeMillis() % 10000);
	private final List<Request<?>> calls = new CopyOnWriteArrayList<Request<?>>();
	private int codes;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		Field queue = RequestManager.class.getDeclaredField("mRequestQueue");
		queue.setAccessible(true);
		((RequestQueue) queue.get(null)).addRequestFinishedListener(calls::add);
	}

	@Test
	public void aGuestTapOnATabAsksToLogIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_mine).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有登录e税官", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(LogInActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		Intent main = StandIn.logIn("13800000001", "123456");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(prefs().getBoolean("Login", false));
	}

	@Test
	public void logInWithAnSmsCode() throws Exception {
		LogInSimpleActivity login = Robolectric.buildActivity(LogInSimpleActivity.class).setup().get();
		type(login, R.id.edt_login_pho, "13800000003");
		login.findViewById(R.id.tv_get_checkcode).performClick();
		type(login, R.id.et_checkcode, sms("13800000003"));
		login.findViewById(R.id.img_login).performClick();
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		assertTrue(prefs().getBoolean("Login", false));
		// its links open registration and the password reset as on LogInActivity
		login.findViewById(R.id.txt_register).performClick();
		assertEquals(RegisterActivtiy.class.getName(), next(login).getComponent().getClassName());
		login.findViewById(R.id.search_password).performClick();
		assertEquals(SearchPassWordActivity.class.getName(), next(login).getComponent().getClassName());
	}

	@Test
	public void registerWithACodeAndAPasswordThenLogInAutomatically() throws Exception {
		Intent first = register(newPhone(), "abc123");
		assertEquals(JurisdictionActivity.class.getName(), first.getComponent().getClassName());
		assertFalse(prefs().getString("access_token").isEmpty());
	}

	@Test
	public void resetAForgottenPasswordWithACode() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		login.findViewById(R.id.search_password).performClick();
		SearchPassWordActivity reset = open(next(login));
		type(reset, R.id.edt_phoneNumble, phone);
		reset.findViewById(R.id.tv_get_checkcode).performClick();
		type(reset, R.id.et_checkcode, sms(phone));
		type(reset, R.id.et_password, "new456");
		reset.findViewById(R.id.iv_register_btn).performClick();
		StandIn.idleUntil(reset::isFinishing);
		assertEquals("重置密码成功", toast());
		assertEquals(MainActivity.class.getName(), StandIn.logIn(phone, "new456").getComponent().getClassName());
	}

	@Test
	public void changeThePasswordInSettings() throws Exception {
		String phone = newPhone();
		SetActivity settings = settings(skip(register(phone, "abc123")));
		settings.findViewById(R.id.relative1).performClick();
		ChangePasswordActivity change = open(next(settings));
		type(change, R.id.et_old_password, "abc123");
		type(change, R.id.et_new_password, "xyz789");
		type(change, R.id.et_oknew_password, "xyz789");
		click(change, "确定");
		assertEquals(SetActivity.class.getName(), next(change).getComponent().getClassName());
		assertEquals("修改成功", toast());
		assertEquals(MainActivity.class.getName(), StandIn.logIn(phone, "xyz789").getComponent().getClassName());
	}

	@Test
	public void aFirstLoginPicksFunctionsAndTheHomeRowsShowThem() throws Exception {
		// a first login from LogInActivity: no LogInSimpleActivity was ever made
		LogInSimpleActivity.activity = null;
		String phone = newPhone();
		staffAdded(phone);
		JurisdictionActivity pick = open(StandIn.logIn(phone, "123456"));
		ListView rows = (ListView) pick.findViewById(R.id.lv_jurisdiction);
		StandIn.idleUntil(() -> rows.getChildCount() == 4);
		// 在线咨询 and 审批
		rows.getChildAt(0).findViewById(R.id.checkBox).performClick();
		rows.getChildAt(1).findViewById(R.id.checkBox).performClick();
		click(pick, "确定");
		Intent home0 = next(pick);
		assertEquals("提交成功", toast());
		MainActivity main = open(home0);
		assertTrue(prefs().getBoolean("Login", false));
		call("/v2/console/index");
		ListView home = (ListView) Commission.commission.getView().findViewById(R.id.pull_refresh_list);
		home.performItemClick(home.getChildAt(1), 1, 0);
		assertEquals(ApprovalActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		home.performItemClick(home.getChildAt(2), 2, 0);
		assertEquals("暂无权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void applyForFunctionsLaterFromHomeAndFromSettings() throws Exception {
		MainActivity main = skip(register(newPhone(), "abc123"));
		call("/v2/console/index");
		ListView home = (ListView) Commission.commission.getView().findViewById(R.id.pull_refresh_list);
		home.performItemClick(home.getChildAt(3), 3, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SetJurisdictionActivity apply = open(next(main));
		ListView rows = (ListView) apply.findViewById(R.id.lv_jurisdiction);
		StandIn.idleUntil(() -> rows.getChildCount() == 4);
		rows.getChildAt(3).findViewById(R.id.checkBox).performClick();
		apply.findViewById(R.id.main_head_right).performClick();
		StandIn.idleUntil(apply::isFinishing);
		assertEquals("提交成功", toast());
		// Settings opens the same screen, with the granted 投诉举报 checked
		SetActivity settings = settings(main);
		settings.findViewById(R.id.relative3).performClick();
		SetJurisdictionActivity again = open(next(settings));
		ListView granted = (ListView) again.findViewById(R.id.lv_jurisdiction);
		StandIn.idleUntil(() -> granted.getChildCount() == 4);
		assertTrue(((CheckBox) granted.getChildAt(3).findViewById(R.id.checkBox)).isChecked());
		assertFalse(((CheckBox) granted.getChildAt(2).findViewById(R.id.checkBox)).isChecked());
	}

	@Test
	public void logOutClearsThePreferencesAndShowsTheSmsLogin() throws Exception {
		MainActivity main = open(StandIn.logIn("13800000001", "123456"));
		String token = prefs().getString("access_token");
		SetActivity settings = settings(main);
		settings.findViewById(R.id.btn_exit).performClick();
		assertEquals(LogInSimpleActivity.class.getName(), next(settings).getComponent().getClassName());
		assertTrue(new String(call("/v2/console/logout").getBody()).contains("access_token=" + token));
		assertFalse(prefs().getBoolean("Login", false));
		assertTrue(prefs().getString("access_token").isEmpty());
		assertTrue(main.isFinishing());
		assertEquals("退出完成", toast());
	}

	@Test
	public void theLoginScreensCheckTheirFields() throws Exception {
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		assertEquals("手机号不能为空!", loginSays(login, R.id.edt_logIn_psw, "", "123456"));
		assertEquals("密码不能为空!", loginSays(login, R.id.edt_logIn_psw, "13800000001", ""));
		assertEquals("手机号格式不正确", loginSays(login, R.id.edt_logIn_psw, "1380000000", "123456"));
		loginSays(login, R.id.edt_logIn_psw, "13800000001", "654321");
		StandIn.idleUntil(() -> "手机号或者密码错误".equals(toast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		LogInSimpleActivity simple = Robolectric.buildActivity(LogInSimpleActivity.class).setup().get();
		assertEquals("手机号不能为空!", loginSays(simple, R.id.et_checkcode, "", "123456"));
		assertEquals("验证码不能为空!", loginSays(simple, R.id.et_checkcode, "13800000001", ""));
		assertEquals("手机号格式不正确", loginSays(simple, R.id.et_checkcode, "23800000001", "123456"));
		loginSays(simple, R.id.et_checkcode, "13800000001", "000000x");
		StandIn.idleUntil(() -> "手机号或者验证码错误".equals(toast()));
		type(simple, R.id.edt_login_pho, "");
		simple.findViewById(R.id.tv_get_checkcode).performClick();
		assertEquals("请填写手机号", toast());
	}

	@Test
	public void registrationAndTheResetCheckTheirFields() throws Exception {
		RegisterActivtiy register = Robolectric.buildActivity(RegisterActivtiy.class).setup().get();
		assertEquals("手机号不能为空！", registerSays(register, "", "新人"));
		assertEquals("用户名不能为空！", registerSays(register, "13900000000", ""));
		assertEquals("手机号格式不正确", registerSays(register, "1390000000", "新人"));
		// a number already taken: the server's message
		registerSays(register, "13800000001", "新人");
		VerificationCodeActivity code = open(shadowOf(register).getNextStartedActivity());
		code.findViewById(R.id.iv_register_btn).performClick();
		assertEquals("验证码不能为空！", toast());
		type(code, R.id.et_checkcode, "123456");
		code.findViewById(R.id.iv_register_btn).performClick();
		assertEquals("密码不能为空！", toast());
		code.findViewById(R.id.tv_get_checkcode).performClick();
		StandIn.idleUntil(() -> "该手机号已注册".equals(toast()));
		SearchPassWordActivity reset = Robolectric.buildActivity(SearchPassWordActivity.class).setup().get();
		type(reset, R.id.edt_phoneNumble, "13800000001");
		reset.findViewById(R.id.iv_register_btn).performClick();
		assertEquals("请填写验证码", toast());
		type(reset, R.id.et_checkcode, "123456");
		reset.findViewById(R.id.iv_register_btn).performClick();
		assertEquals("请填写新密码", toast());
		type(reset, R.id.edt_phoneNumble, "1380000000");
		reset.findViewById(R.id.tv_get_checkcode).performClick();
		assertEquals("您填写的手机格式不正确", toast());
	}

	@Test
	public void changePasswordChecksTheOldPasswordAndTheConfirmation() throws Exception {
		open(StandIn.logIn("13800000001", "123456"));
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		click(change, "确定");
		assertEquals("请填写原密码", toast());
		type(change, R.id.et_old_password, "111111");
		type(change, R.id.et_new_password, "222222");
		click(change, "确定");
		assertEquals("请填写确认密码", toast());
		type(change, R.id.et_oknew_password, "333333");
		click(change, "确定");
		assertEquals("原密码输入错误", toast());
		type(change, R.id.et_old_password, "123456");
		click(change, "确定");
		assertEquals("新密码与确认密码不一致", toast());
	}

	@Test
	public void theLoginGoesToThePickerOnlyOnTheFirstTime() throws Exception {
		String phone = newPhone();
		staffAdded(phone);
		Intent first = StandIn.logIn(phone, "123456");
		assertEquals(JurisdictionActivity.class.getName(), first.getComponent().getClassName());
		assertFalse(prefs().getBoolean("Login", false));
		// skipping the picker logs in all the same
		JurisdictionActivity pick = open(first);
		click(pick, "跳过");
		assertEquals(MainActivity.class.getName(), next(pick).getComponent().getClassName());
		assertTrue(prefs().getBoolean("Login", false));
		assertEquals(MainActivity.class.getName(), StandIn.logIn(phone, "123456").getComponent().getClassName());
	}

	// ---- helpers

	private static SharedPreferencesUtils prefs() {
		return SharedPreferencesUtils.getSharedPreferencesUtil(RuntimeEnvironment.getApplication());
	}

	private static String newPhone() {
		return "1390007" + String.format("%04d", next++ % 10000);
	}

	/** Staff whom the office added (never logged in), through the stand-in's own calls. */
	private static void staffAdded(String phone) throws Exception {
		String code = post("get_verify_code", "mobile=" + phone + "&type=1").getString("verification_code");
		post("register", "mobile=" + phone + "&user_name=staff&sex=1&virify_code=" + code
				+ "&password=e10adc3949ba59abbe56e057f20f883e");
	}

	private static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://demo-login.example:8100/Itaxer/v2/console/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** Registers from LogInActivity's link; returns the screen the automatic login starts. */
	private Intent register(String phone, String password) throws Exception {
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		login.findViewById(R.id.txt_register).performClick();
		RegisterActivtiy register = open(next(login));
		registerSays(register, phone, "新用户");
		VerificationCodeActivity code = open(next(register));
		code.findViewById(R.id.tv_get_checkcode).performClick();
		type(code, R.id.et_checkcode, sms(phone));
		type(code, R.id.et_password, password);
		code.findViewById(R.id.iv_register_btn).performClick();
		return next(code);
	}

	private MainActivity skip(Intent picker) throws Exception {
		JurisdictionActivity pick = open(picker);
		click(pick, "跳过");
		return open(next(pick));
	}

	private static SetActivity settings(MainActivity main) throws Exception {
		main.findViewById(R.id.iv_mine).performClick();
		Mine.activity.getView().findViewById(R.id.relative7).performClick();
		return open(next(main));
	}

	/** The code of the SMS that the app's last code request sent to this number. */
	private String sms(String phone) throws Exception {
		int n = ++codes;
		StandIn.idleUntil(() -> calls.stream().filter(r -> r.getUrl().endsWith("/get_verify_code")).count() >= n);
		Matcher m = Pattern.compile("verify code for " + phone + " \\(type \\d\\): (\\d{6})").matcher(console);
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	/** Waits for the app's call to this path to be answered. */
	private Request<?> call(String path) throws Exception {
		StandIn.idleUntil(() -> calls.stream().anyMatch(r -> r.getUrl().endsWith(path)));
		return calls.stream().filter(r -> r.getUrl().endsWith(path)).findFirst().get();
	}

	private static Intent next(Activity a) throws Exception {
		StandIn.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) throws Exception {
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String loginSays(Activity a, int second, String phone, String text) {
		type(a, R.id.edt_login_pho, phone);
		type(a, second, text);
		a.findViewById(R.id.img_login).performClick();
		return toast();
	}

	private static String registerSays(RegisterActivtiy a, String phone, String name) {
		type(a, R.id.edt_phoneNumble, phone);
		type(a, R.id.edt_userName, name);
		a.findViewById(R.id.img_regiter_next).performClick();
		return toast();
	}

	/** Clicks the view that shows this text (the buttons that the layouts join by android:onClick). */
	private static void click(Activity a, String text) {
		assertTrue(text, click(a.getWindow().getDecorView(), text));
	}

	private static boolean click(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (click(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The text of the last toast: util.Util draws it as a TextView after an optional icon. */
	private static String toast() {
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		ViewGroup v = (ViewGroup) ShadowToast.getLatestToast().getView();
		return ((TextView) v.getChildAt(v.getChildCount() - 1)).getText().toString();
	}
}
