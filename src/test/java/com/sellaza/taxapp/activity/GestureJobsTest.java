/*
 * Runs the gesture-lock flows under Robolectric: the settings screens, then the set, change,
 * close, lock and recovery screens. Each test checks what the flow leaves in
 * SharedPreferencesUtils under gpassword, isopen and home. draw() turns a string of digits into
 * touch events on the pattern grid, and next() builds the screen an activity started. lockWith()
 * writes a lock straight into the preferences, so a test can start from a locked state. The
 * double-back test swaps the process's SecurityManager so that System.exit becomes an exception it
 * can catch.
 */
package com.sellaza.taxapp.activity;

import static com.sellaza.taxapp.StandIn.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.StandIn;
import com.sellaza.taxapp.gesture.ContentView;
import com.sellaza.taxapp.util.SharedPreferencesUtils;

import java.security.Permission;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The gesture lock's jobs, from Settings as a user runs them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GestureJobsTest {
	/**
	 * This is the same preference store the screens read, fetched again in setUp for each test's
	 * application.
	 */
	private SharedPreferencesUtils prefs;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		prefs = SharedPreferencesUtils.getSharedPreferencesUtil(RuntimeEnvironment.getApplication());
	}

	@Test
	public void settingsTurnsTheLockOnWithAPatternDrawnTwice() {
		GesturePassWordActivity gesture = fromSettings();
		gesture.findViewById(R.id.relative3).performClick();
		// With the lock off, relative3 only shows a toast and starts nothing.
		assertEquals("请先开启手势密码", toast());

		gesture.findViewById(R.id.relative1).performClick();
		Activity set = next(gesture, SetGesturePassWordActivity.class);
		// a first drawing left for 密码找回 is not kept
		draw(set, "1478");
		set.findViewById(R.id.tv_lookpassword).performClick();
		assertEquals("", prefs.getString("gpassword"));
		// next() also takes the recovery screen's intent off the queue, so the intent read after
		// the following relative1 click is the right one.
		next(set, GesturePassWordBackActivity.class);
		gesture.findViewById(R.id.relative1).performClick();
		set = next(gesture, SetGesturePassWordActivity.class);
		// Two matching drawings of the same pattern save it, switch the lock on and finish the
		// screen.
		draw(set, "1235");
		draw(set, "1235");
		assertEquals("设置成功", toast());
		assertTrue(set.isFinishing());
		assertTrue(prefs.getBoolean("isopen", false));
		assertEquals("1235", prefs.getString("gpassword"));
	}

	@Test
	public void settingsChangesThePatternThenTurnsTheLockOff() {
		lockWith("1478");
		GesturePassWordActivity gesture = fromSettings();
		// With a lock set, relative3 opens the change screen and relative1 the close screen. Both
		// are ChangeGesturePassWordActivity, told apart by their titles.
		gesture.findViewById(R.id.relative3).performClick();
		Activity change = next(gesture, ChangeGesturePassWordActivity.class);
		assertEquals("修改手势密码", text(change, R.id.main_head_title));
		// The old pattern comes first; only after it matches does the notice ask for the new one.
		draw(change, "1478");
		assertEquals("请绘制新手势密码", text(change, R.id.tv_notice));
		// the grid dropped the old pattern: the new one is a first drawing, not a mismatch
		draw(change, "3698");
		assertEquals("请再次绘制手势密码", text(change, R.id.tv_notice));
		draw(change, "3698");
		assertEquals("修改完成", toast());
		assertTrue(change.isFinishing());
		assertEquals("3698", prefs.getString("gpassword"));

		gesture.findViewById(R.id.relative1).performClick();
		Activity off = next(gesture, ChangeGesturePassWordActivity.class);
		assertEquals("关闭手势密码", text(off, R.id.main_head_title));
		// A wrong old pattern shows the mismatch notice and leaves the lock on. The right one
		// clears both the pattern and isopen.
		draw(off, "1478");
		assertEquals("与原密码不一致，请重新输入密码", text(off, R.id.tv_notice));
		draw(off, "3698");
		assertEquals("关闭成功", toast());
		assertFalse(prefs.getBoolean("isopen", true));
		assertEquals("", prefs.getString("gpassword"));
	}

	@Test
	public void theHomeKeyLocksTheNextScreenUntilThePatternIsDrawn() {
		lockWith("2589");
		ActivityController<GesturePassWordActivity> gesture = Robolectric.buildActivity(GesturePassWordActivity.class).setup();
		// The screen is stopped before the broadcast, putting it in the background as the home key
		// would; the reason extra marks the broadcast as coming from the home key.
		gesture.pause().stop();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
				.putExtra("reason", "homekey"));
		// Idling delivers the broadcast, whose receiver sets home.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.getBoolean("home", false));
		// Coming back to the foreground with home set starts the lock screen.
		gesture.restart().start().resume();
		Activity lock = next(gesture.get(), GesturePassWordOpenActivity.class);
		// 2587 differs from 2589 only in its last point, so the whole pattern must match to its
		// end.
		draw(lock, "2587");
		assertEquals("手势密码错误，请请重新输入", text(lock, R.id.tv_notice));
		assertFalse(lock.isFinishing());
		draw(lock, "2589");
		assertTrue(lock.isFinishing());
		assertFalse(prefs.getBoolean("home", true));
	}

	@Test
	public void theDoubleBackExitLocksTheAppOnItsNextStart() throws InterruptedException {
		lockWith("2589");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// none keeps the current manager so finally can put it back.
		SecurityManager none = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// checkPermission allows everything, so only the exit is stopped; this also lets
			// finally set the manager back.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Turns System.exit into an exception whose message carries the status, so the
				// test can check the exit code and carry on.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The first back press only warns with a toast and does not yet set home.
			main.onBackPressed();
			assertEquals(main.getString(R.string.main_exit_app), ShadowToast.getTextOfLatestToast());
			assertFalse(prefs.getBoolean("home", false));
			// Waiting 100 ms keeps the second press inside the exit window.
			pass(100);
			main.onBackPressed();
			fail("the second back press within 1.5 s exits");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(none);
		}
		// The exit path sets home, so the app asks for the pattern when it starts again.
		assertTrue(prefs.getBoolean("home", false));

		// the launcher starts the app again: the main screen asks for the pattern first
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity lock = next(again, GesturePassWordOpenActivity.class);
		draw(lock, "2589");
		assertTrue(lock.isFinishing());
	}

	/**
	 * Both real time and the main looper's clock move forward, so the back-press timing sees the
	 * same interval whichever clock the activity reads.
	 */
	private static void pass(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void aForgottenPatternIsClearedWithACodeSentToThePhone() throws Exception {
		lockWith("2589");
		// With home set the app counts as locked, and GesturePassWordOpenActivity is the lock
		// screen shown.
		prefs.setValue("home", true);
		Activity lock = Robolectric.buildActivity(GesturePassWordOpenActivity.class).setup().get();
		lock.findViewById(R.id.tv_lookpassword).performClick();
		assertTrue(lock.isFinishing());
		Activity back = next(lock, GesturePassWordBackActivity.class);
		assertEquals("手机验证登录", text(back, R.id.main_head_title));
		((EditText) back.findViewById(R.id.edt_login_pho)).setText("13800000001");
		// The code request is sent here, and the wrong code is tried before its answer arrives.
		back.findViewById(R.id.tv_get_checkcode).performClick();
		// 登录 with a wrong code before the code is in: the code's answer is no login
		((EditText) back.findViewById(R.id.et_checkcode)).setText("000000x");
		back.findViewById(R.id.img_login).performClick();
		// The wait ends only when two things hold: the refusal toast has shown, and the answer has
		// stored the code under verification_code.
		StandIn.idleUntil(() -> "手机号或者验证码错误".equals(toast()) && !prefs.getString("verification_code").isEmpty());
		assertEquals("2589", prefs.getString("gpassword"));
		assertFalse(back.isFinishing());
		((EditText) back.findViewById(R.id.et_checkcode)).setText(prefs.getString("verification_code"));
		back.findViewById(R.id.img_login).performClick();
		StandIn.idleUntil(back::isFinishing);
		assertEquals("手势密码已成功删除", toast());
		assertEquals("", prefs.getString("gpassword"));
		assertFalse(prefs.getBoolean("isopen", true));
		assertFalse(prefs.getBoolean("home", true));
		// Once the pattern is cleared, the user is sent on to the main screen.
		next(back, MainActivity.class);
	}

	private GesturePassWordActivity fromSettings() {
		SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
		// relative4 in settings opens the gesture settings screen.
		settings.findViewById(R.id.relative4).performClick();
		return (GesturePassWordActivity) next(settings, GesturePassWordActivity.class);
	}

	private void lockWith(String pattern) {
		// Writes a set lock directly: the pattern is stored, the lock is on, and home is false so
		// no screen asks for the pattern yet.
		prefs.setValue("gpassword", pattern);
		prefs.setValue("isopen", true);
		prefs.setValue("home", false);
	}

	/** The screen that the activity started, built from its intent; the intent must name the class. */
	private static Activity next(Activity from, Class<? extends Activity> expected) {
		// Activities started through the application context are recorded on the application's
		// shadow. That queue is read first, and the activity's own queue only if it is empty.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Draws the pattern on the screen's grid with the finger: down on the first point, moves, up. */
	private static void draw(Activity activity, String pattern) {
		FrameLayout body = (FrameLayout) activity.findViewById(R.id.body_layout);
		// The grid is the first child of the ContentView that body_layout holds.
		View grid = ((ContentView) body.getChildAt(0)).getChildAt(0);
		// Each cell is a third of the grid width. Digit d maps to index n = d - 1, column n % 3
		// and row n / 3, and is touched at its cell's centre. For example, 5 gives n = 4, touched
		// at (1.5 × cell, 1.5 × cell).
		float cell = grid.getWidth() / 3f;
		// A width of zero would put every point on the corner, so the grid must have been laid
		// out.
		assertTrue(cell > 0);
		// All events share the single timestamp t.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < pattern.length(); i++) {
			int n = pattern.charAt(i) - '1';
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (n % 3 + 0.5f) * cell, (n / 3 + 0.5f) * cell, 0));
		}
		// The finger lifts at the last point, so the grid ends the pattern there.
		int last = pattern.charAt(pattern.length() - 1) - '1';
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, (last % 3 + 0.5f) * cell,
				(last / 3 + 0.5f) * cell, 0));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
