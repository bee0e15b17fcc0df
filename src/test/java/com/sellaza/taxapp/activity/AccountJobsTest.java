/*
 * Drives the app's account screens under Robolectric against StandIn: the guest prompt, password
 * and SMS login, registration, password reset and change, picking functions, and logout. setUp
 * starts StandIn and hooks a finished-request listener onto RequestManager's static Volley queue,
 * so every answered request lands in calls. The helpers wait on that list with StandIn.idleUntil
 * before they read anything that depends on the server. SMS codes are taken from console, which
 * mirrors System.out, by matching the lines StandIn prints. Tests chain screens by taking the next
 * started Intent from one activity's shadow and building the activity that it names.
 */
package com.sellaza.taxapp.activity;

import static com.sellaza.taxapp.StandIn.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.sellaza.taxapp.util.Contant;
import com.sellaza.taxapp.util.Md5Util;
import com.sellaza.taxapp.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/** Issue 7: start as a guest, log in, register, passwords, functions, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/** What the stand-in prints: it tells there the SMS codes it sends. */
	private static final StringBuffer console = new StringBuffer();
	static {
		// The original stream is kept, so output still reaches the real stdout. This static block
		// runs once per class load, so console gathers text from every test, and sms() relies on
		// taking the last match.
		final PrintStream out = System.out;
		// The true argument turns on autoflush. Each byte is appended as one char, which keeps the
		// ASCII text that the pattern in sms() matches.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				console.append((char) b);
			}
		}, true));
	}
	/** New users get numbers of their own: the stand-in's state outlives a test. */
	private static int next = 1000;
	/**
	 * The queue's finish callback writes here while test lambdas stream over the list. The
	 * copy-on-write list lets those reads iterate a snapshot instead of failing on a concurrent
	 * change.
	 */
	private final List<Request<?>> calls = new CopyOnWriteArrayList<Request<?>>();
	/**
	 * Counts the sms() calls in this test. Each call expects one more finished code request than
	 * the call before it. JUnit builds a new instance per test, so the count starts at zero each
	 * time.
	 */
	private int codes;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// The queue is a private static field, so get(null) reads it without an instance. The
		// listener therefore sees every request the app sends through RequestManager. Direct
		// post() calls bypass it.
		Field queue = RequestManager.class.getDeclaredField("mRequestQueue");
		queue.setAccessible(true);
		((RequestQueue) queue.get(null)).addRequestFinishedListener(calls::add);
	}

	@Test
	public void aGuestTapOnATabAsksToLogIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_mine).performClick();
		// The tab tap opens a dialog instead of the Mine screen while no one is logged in.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有登录e税官", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertOpens(LogInActivity.class, next(main));
	}

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		assertOpens(MainActivity.class, StandIn.logIn("13800000001", "123456"));
		// The Login flag is what the other tests check to tell a finished login from a pending
		// function pick.
		assertTrue(prefs().getBoolean("Login", false));
		// the device keeps the password's MD5 only, as each screen that stores it
		assertEquals(Md5Util.getMD5Str("123456"), prefs().getString("password"));
	}

	@Test
	public void logInWithAnSmsCode() throws Exception {
		// with a code asked for elsewhere, the avatar that the login fetches is no countdown's end
		File avatar = new File(Contant.AVATAR_PATH_IN_SDCARD, "taxapptouxiang.jpg");
		// The avatar is deleted first, so the idleUntil below waits for the file that this login
		// writes rather than one left by an earlier test.
		avatar.delete();
		// The code is requested outside the app with type=4, so the app's own get-code button is
		// never tapped for this number.
		String code = post("get_verify_code", "mobile=13800000005&type=4").getString("verification_code");
		LogInSimpleActivity first = Robolectric.buildActivity(LogInSimpleActivity.class).setup().get();
		say(first, R.id.img_login, R.id.edt_login_pho, "13800000005", R.id.et_checkcode, code);
		StandIn.idleUntil(avatar::exists);
		// A first login for this number goes to the function picker instead of MainActivity.
		assertOpens(JurisdictionActivity.class, next(first));

		LogInSimpleActivity login = Robolectric.buildActivity(LogInSimpleActivity.class).setup().get();
		say(login, R.id.tv_get_checkcode, R.id.edt_login_pho, "13800000003");
		// a wrong code frees the button: asked again, the countdown starts over and runs alone
		TextView button = (TextView) login.findViewById(R.id.tv_get_checkcode);
		// Waiting for the "99s" label confirms that the first countdown is running before the
		// wrong code is sent.
		StandIn.idleUntil(() -> button.getText().toString().startsWith("99s"));
		say(login, R.id.img_login, R.id.et_checkcode, "000000x");
		StandIn.idleUntil(() -> "手机号或者验证码错误".equals(toast()));
		List<String> seconds = new ArrayList<String>();
		button.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps only the number before the first "s". For example, a label "99s…" is
				// recorded as "99".
				seconds.add(s.toString().split("s")[0]);
			}

			public void afterTextChanged(Editable s) {
			}
		});
		say(login, R.id.tv_get_checkcode);
		StandIn.idleUntil(() -> seconds.contains("99"));
		// From the restart at "100" onward, the recorded ticks must be exactly 100 and then 99. A
		// second countdown still running would add an extra tick between them.
		assertEquals(Arrays.asList("100", "99"), seconds.subList(seconds.indexOf("100"), seconds.size()));
		say(login, R.id.img_login, R.id.et_checkcode, sms("13800000003"));
		assertOpens(MainActivity.class, next(login));
		assertTrue(prefs().getBoolean("Login", false));
		// its links open registration and the reset, as on LogInActivity
		login.findViewById(R.id.txt_register).performClick();
		assertOpens(RegisterActivtiy.class, next(login));
		login.findViewById(R.id.search_password).performClick();
		assertOpens(SearchPassWordActivity.class, next(login));
	}

	@Test
	public void registerWithACodeAndAPasswordThenLogInAutomatically() throws Exception {
		// A new account's automatic first login lands on the function picker.
		assertOpens(JurisdictionActivity.class, register(newPhone(), "abc123"));
		assertFalse(prefs().getString("access_token").isEmpty());
		assertEquals(Md5Util.getMD5Str("abc123"), prefs().getString("password"));
	}

	@Test
	public void resetAForgottenPasswordWithACode() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		login.findViewById(R.id.search_password).performClick();
		// open() infers the activity type from the variable, so the intent must name
		// SearchPassWordActivity or the cast fails.
		SearchPassWordActivity reset = open(next(login));
		say(reset, R.id.tv_get_checkcode, R.id.edt_phoneNumble, phone);
		say(reset, R.id.iv_register_btn, R.id.et_checkcode, sms(phone), R.id.et_password, "new456");
		StandIn.idleUntil(reset::isFinishing);
		assertEquals("重置密码成功", toast());
		assertEquals(Md5Util.getMD5Str("new456"), prefs().getString("password"));
		// Logging in again with the new password proves that the server changed it as well as the
		// local MD5.
		assertOpens(MainActivity.class, StandIn.logIn(phone, "new456"));
	}

	@Test
	public void changeThePasswordInSettingsAfterAnSmsLogin() throws Exception {
		String phone = newPhone();
		// The account is registered and its picker skipped before the SMS login, so that login
		// goes straight to MainActivity.
		skip(register(phone, "abc123"));
		LogInSimpleActivity login = Robolectric.buildActivity(LogInSimpleActivity.class).setup().get();
		say(login, R.id.tv_get_checkcode, R.id.edt_login_pho, phone);
		say(login, R.id.img_login, R.id.et_checkcode, sms(phone));
		SetActivity settings = settings(open(next(login)));
		settings.findViewById(R.id.relative1).performClick();
		ChangePasswordActivity change = open(next(settings));
		// the app holds no password now: the server checks the old one
		say(change, "确定", R.id.et_old_password, "abc124", R.id.et_new_password, "xyz789", R.id.et_oknew_password, "xyz789");
		StandIn.idleUntil(() -> "修改失败".equals(toast()));
		say(change, "确定", R.id.et_old_password, "abc123");
		assertOpens(SetActivity.class, next(change));
		assertEquals("修改成功", toast());
		assertEquals(Md5Util.getMD5Str("xyz789"), prefs().getString("password"));
		assertOpens(MainActivity.class, StandIn.logIn(phone, "xyz789"));
	}

	@Test
	public void aFirstLoginPicksFunctionsAndTheHomeRowsShowThem() throws Exception {
		// a login on LogInActivity: no LogInSimpleActivity was made
		LogInSimpleActivity.activity = null;
		String phone = newPhone();
		// The account exists on the server but has never logged in through the app, so its first
		// login opens the picker.
		staffAdded(phone);
		Intent first = StandIn.logIn(phone, "123456");
		assertOpens(JurisdictionActivity.class, first);
		// The Login flag stays false until the picker's submit succeeds.
		assertFalse(prefs().getBoolean("Login", false));
		JurisdictionActivity pick = open(first);
		ListView rows = rows(pick);
		// 在线咨询 and 审批
		rows.getChildAt(0).findViewById(R.id.checkBox).performClick();
		rows.getChildAt(1).findViewById(R.id.checkBox).performClick();
		say(pick, "确定");
		Intent home = next(pick);
		assertEquals("提交成功", toast());
		assertTrue(prefs().getBoolean("Login", false));
		MainActivity main = open(home);
		// Row 1 is a granted function and opens its screen. Row 2 was not ticked and shows the
		// no-permission dialog.
		tap(1);
		assertOpens(ApprovalActivity.class, shadowOf(main).getNextStartedActivity());
		tap(2);
		assertEquals("暂无权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// 确定 before the list is in: only the submit's answer opens the main screen
		long done = calls.size();
		// The activity is brought only to resume here, and 确定 is tapped at once, before the rows
		// have arrived.
		JurisdictionActivity early = Robolectric.buildActivity(JurisdictionActivity.class, first).create().start().resume().get();
		say(early, "确定");
		// Waits for two answered requests after the snapshot: the picker's list fetch and the
		// submit. Only then is it known whether the early tap started anything.
		StandIn.idleUntil(() -> calls.stream().skip(done).filter(r -> r.getUrl().endsWith("menu_list") || r.getUrl().endsWith("_rel")).count() == 2);
		assertOpens(MainActivity.class, shadowOf(early).getNextStartedActivity());
		// Exactly one start is allowed, so a second launch of MainActivity from either answer
		// fails the test.
		assertNull(shadowOf(early).getNextStartedActivity());
	}

	@Test
	public void applyForFunctionsLaterFromHomeAndFromSettings() throws Exception {
		MainActivity main = skip(register(newPhone(), "abc123"));
		// Row 3 is a function the new user lacks. Its dialog's positive button opens the apply
		// screen.
		tap(3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SetJurisdictionActivity apply = open(next(main));
		// 在线咨询 and 私信反馈, the last row left unticked
		rows(apply).getChildAt(0).findViewById(R.id.checkBox).performClick();
		rows(apply).getChildAt(2).findViewById(R.id.checkBox).performClick();
		apply.findViewById(R.id.main_head_right).performClick();
		StandIn.idleUntil(apply::isFinishing);
		assertEquals("提交成功", toast());
		String sent = new String(call("/v2/console/add_usermenu_rel").getBody());
		// The form is URL-encoded, so %2C is a comma. Ticking rows 0 and 2 must send ids 1,3 with
		// parents 0,0. The trailing & checks that each value ends there.
		assertTrue(sent, sent.contains("menu_id_str=1%2C3&") && sent.contains("menu_parent_id_str=0%2C0&"));
		// Settings opens it too, with the granted 私信反馈 checked
		SetActivity settings = settings(main);
		settings.findViewById(R.id.relative3).performClick();
		ListView granted = rows(open(next(settings)));
		assertTrue(((CheckBox) granted.getChildAt(2).findViewById(R.id.checkBox)).isChecked());
	}

	@Test
	public void logOutClearsThePreferencesAndShowsTheSmsLogin() throws Exception {
		MainActivity main = open(StandIn.logIn("13800000001", "123456"));
		String token = prefs().getString("access_token");
		SetActivity settings = settings(main);
		settings.findViewById(R.id.btn_exit).performClick();
		assertOpens(LogInSimpleActivity.class, next(settings));
		// The token was read before the tap, because logout clears it from the preferences.
		assertTrue(new String(call("/v2/console/logout").getBody()).contains("access_token=" + token));
		assertFalse(prefs().getBoolean("Login", false));
		assertTrue(prefs().getString("access_token").isEmpty());
		assertTrue(main.isFinishing());
		assertEquals("退出完成", toast());
	}

	@Test
	public void theLoginScreensCheckTheirFields() throws Exception {
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		// These locals let each say() call read as (field, text) pairs. say() returns the toast
		// that the tap showed.
		int phone = R.id.edt_login_pho, password = R.id.edt_logIn_psw, code = R.id.et_checkcode, go = R.id.img_login;
		assertEquals("手机号不能为空!", say(login, go, phone, "", password, "123456"));
		assertEquals("密码不能为空!", say(login, go, phone, "13800000001", password, ""));
		// Ten digits fail the format check even though the field is not empty.
		assertEquals("手机号格式不正确", say(login, go, phone, "1380000000", password, "123456"));
		say(login, go, phone, "13800000001", password, "654321");
		StandIn.idleUntil(() -> "手机号或者密码错误".equals(toast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		LogInSimpleActivity simple = Robolectric.buildActivity(LogInSimpleActivity.class).setup().get();
		assertEquals("请填写手机号", say(simple, R.id.tv_get_checkcode));
		assertEquals("手机号不能为空!", say(simple, go, code, "123456"));
		assertEquals("验证码不能为空!", say(simple, go, phone, "13800000001", code, ""));
		// An 11-digit number that starts with 2 fails the format check.
		assertEquals("手机号格式不正确", say(simple, go, phone, "23800000001", code, "123456"));
		say(simple, go, phone, "13800000001", code, "000000x");
		StandIn.idleUntil(() -> "手机号或者验证码错误".equals(toast()));
	}

	@Test
	public void registrationAndTheResetCheckTheirFields() throws Exception {
		RegisterActivtiy register = Robolectric.buildActivity(RegisterActivtiy.class).setup().get();
		int phone = R.id.edt_phoneNumble, name = R.id.edt_userName, on = R.id.img_regiter_next;
		int code = R.id.et_checkcode, go = R.id.iv_register_btn;
		// Only the name is filled, so the empty-phone check must come before the name check.
		assertEquals("手机号不能为空！", say(register, on, name, "新人"));
		assertEquals("用户名不能为空！", say(register, on, phone, "13900000000", name, ""));
		assertEquals("手机号格式不正确", say(register, on, phone, "1390000000", name, "新人"));
		say(register, on, phone, "13900000000", name, "新人");
		VerificationCodeActivity verify = open(next(register));
		assertEquals("验证码不能为空！", say(verify, go));
		assertEquals("密码不能为空！", say(verify, go, code, "123456"));
		SearchPassWordActivity reset = Robolectric.buildActivity(SearchPassWordActivity.class).setup().get();
		// The phone is filled but the code is not, so the code check answers first on the reset
		// screen.
		assertEquals("请填写验证码", say(reset, go, phone, "13800000001"));
		assertEquals("请填写新密码", say(reset, go, code, "123456"));
		assertEquals("您填写的手机格式不正确", say(reset, R.id.tv_get_checkcode, phone, "1380000000"));
	}

	@Test
	public void changePasswordChecksTheOldPasswordAndTheConfirmation() throws Exception {
		// The login stores the password's MD5, which ChangePasswordActivity compares the old
		// password with locally.
		StandIn.logIn("13800000001", "123456");
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		int old = R.id.et_old_password, ok = R.id.et_oknew_password;
		assertEquals("请填写原密码", say(change, "确定"));
		// Field texts persist between say() calls on the same activity. Each assertion adds one
		// field and triggers the next check in order.
		assertEquals("请填写确认密码", say(change, "确定", old, "111111", R.id.et_new_password, "222222"));
		assertEquals("原密码输入错误", say(change, "确定", ok, "333333"));
		// Old is now 123456, which matches the stored MD5. New is 222222 and confirm is 333333,
		// which do not match.
		assertEquals("新密码与确认密码不一致", say(change, "确定", old, "123456"));
	}

	// ---- helpers

	private static void assertOpens(Class<?> screen, Intent intent) {
		// Compares only the component's class name. Extras and flags are not checked.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	private static SharedPreferencesUtils prefs() {
		return SharedPreferencesUtils.getSharedPreferencesUtil(RuntimeEnvironment.getApplication());
	}

	private static String newPhone() {
		// Starting at 1000, this gives 13900071000, 13900071001, and so on: eleven digits while
		// next stays below 10000.
		return "1390007" + next++;
	}

	/** Staff that the office added and who never logged in, through the stand-in's own calls. */
	private static void staffAdded(String phone) throws Exception {
		// Uses the server's own code request (type=1) and register call. The form carries a fixed
		// password hash rather than a plain password.
		String code = post("get_verify_code", "mobile=" + phone + "&type=1").getString("verification_code");
		post("register", "mobile=" + phone + "&user_name=staff&sex=1&virify_code=" + code
				+ "&password=e14fcd72fc01736928c70c08a0328de5");
	}

	private static JSONObject post(String path, String form) throws Exception {
		// setDoOutput makes the connection send the form as a POST body to the server's console
		// path.
		URLConnection c = new URL("http://demo-login.example:8100/Itaxer/v2/console/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// The \A delimiter makes next() return the whole response body as one token, which is then
		// parsed as a single JSON object.
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** Registers from LogInActivity's link; returns the screen that the automatic login starts. */
	private Intent register(String phone, String password) throws Exception {
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		login.findViewById(R.id.txt_register).performClick();
		RegisterActivtiy register = open(next(login));
		say(register, R.id.img_regiter_next, R.id.edt_phoneNumble, phone, R.id.edt_userName, "新用户");
		VerificationCodeActivity verify = open(next(register));
		// The code must be requested on this screen before sms() can find it in console.
		say(verify, R.id.tv_get_checkcode);
		say(verify, R.id.iv_register_btn, R.id.et_checkcode, sms(phone), R.id.et_password, password);
		return next(verify);
	}

	private static MainActivity skip(Intent picker) throws Exception {
		JurisdictionActivity pick = open(picker);
		// 跳过 dismisses the picker without submitting any functions.
		say(pick, "跳过");
		return open(next(pick));
	}

	private static SetActivity settings(MainActivity main) throws Exception {
		main.findViewById(R.id.iv_mine).performClick();
		// Mine.mine is the fragment instance the tab tap just showed. relative7 is the row that
		// opens settings.
		Mine.mine.getView().findViewById(R.id.relative7).performClick();
		return open(next(main));
	}

	/** Taps a home row once the server's rows are in. */
	private void tap(int row) throws Exception {
		// Waits for the home index answer, so the list holds the server's rows before one is
		// clicked.
		call("/v2/console/index");
		ListView home = (ListView) Commission.commission.getView().findViewById(R.id.pull_refresh_list);
		home.performItemClick(home.getChildAt(row), row, 0);
	}

	private static ListView rows(Activity a) throws Exception {
		ListView rows = (ListView) a.findViewById(R.id.lv_jurisdiction);
		// The function list is taken as loaded once all four rows are laid out.
		StandIn.idleUntil(() -> rows.getChildCount() == 4);
		return rows;
	}

	/** The code of the SMS that the app's latest code request sent to this number. */
	private String sms(String phone) throws Exception {
		// n is one more than the number of codes already read, so each call waits for a request
		// that has not been counted yet.
		int n = ++codes;
		StandIn.idleUntil(() -> calls.stream().filter(r -> r.getUrl().endsWith("code")).count() >= n);
		// Matches the six-digit code that StandIn printed for this phone, whatever the request
		// type.
		Matcher m = Pattern.compile("verify code for " + phone + " \\(type \\d\\): (\\d{6})").matcher(console);
		String code = null;
		// All matches are walked and the last one is kept, so the newest code wins. The method
		// returns null if none is printed.
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	/** Waits for the app's call to this path to be answered. */
	private Request<?> call(String path) throws Exception {
		StandIn.idleUntil(() -> calls.stream().anyMatch(r -> r.getUrl().endsWith(path)));
		// Returns the earliest matching request, not the latest.
		return calls.stream().filter(r -> r.getUrl().endsWith(path)).findFirst().get();
	}

	private static Intent next(Activity a) throws Exception {
		// Peeks first, so waiting does not consume the intent; the get below then removes it from
		// the shadow's queue.
		StandIn.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) throws Exception {
		// The intent is passed to the built activity, so its extras reach that screen.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** Types the (id, text) pairs, taps the button (id, or text where the layout joins it by onClick). */
	private static String say(Activity a, Object button, Object... fields) {
		// Fields come in (Integer id, String text) pairs; an odd count throws on fields[i + 1].
		for (int i = 0; i < fields.length; i += 2) {
			((EditText) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
		if (button instanceof Integer) {
			a.findViewById((Integer) button).performClick();
		} else {
			// The assertion message is the button text, so a missing button is reported by name.
			assertTrue((String) button, click(a.getWindow().getDecorView(), (String) button));
		}
		return toast();
	}

	private static boolean click(View v, String text) {
		// Searches depth first and clicks the first TextView, including buttons, whose whole text
		// equals the given text.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v.performClick();
		}
		// The instanceof check inside the loop condition ends the loop at once for views that are
		// not groups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (click(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
