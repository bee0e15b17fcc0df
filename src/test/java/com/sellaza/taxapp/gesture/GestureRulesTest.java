/*
 * Drives the gesture-password setting screen through its Drawl view. Finished patterns go straight
 * to finishDraw, and after each one the test reads the notice text and the saved preferences.
 * setUp sets "home" to false before each test, and the test removes "gpassword" and sets "isopen"
 * to false before the activity starts. The order of drawings matters: a short one, a first valid
 * one, a mismatch, then the matching one.
 */
package com.sellaza.taxapp.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.activity.SetGesturePassWordActivity;
import com.sellaza.taxapp.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pattern rules as the setting screen sees them: each drawing ends in
 * Drawl.finishDraw, as the touch handler calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureRulesTest {
	private SharedPreferencesUtils prefs;

	@Before
	public void setUp() {
		prefs = SharedPreferencesUtils.getSharedPreferencesUtil(RuntimeEnvironment.getApplication());
		prefs.setValue("home", false);
	}

	@Test
	public void setRefusesShortDrawingKeepsFirstAndNeedsSameConfirmation() {
		prefs.remove("gpassword");
		prefs.setValue("isopen", false);
		SetGesturePassWordActivity activity = Robolectric.setupActivity(SetGesturePassWordActivity.class);
		Drawl drawl = drawl(activity);

		// Three points are below the four-point minimum, so nothing is kept.
		drawl.finishDraw("123");
		assertEquals("不能少于4个点", notice(activity));

		drawl.finishDraw("1235");
		assertEquals("请再次绘制手势密码", notice(activity));

		// A mismatch keeps the first pattern, so the later drawing of "1235" still confirms it.
		drawl.finishDraw("1236");
		assertEquals("与上一次绘制不一致，请重新输入密码", notice(activity));
		assertFalse(prefs.getBoolean("isopen", false));

		drawl.finishDraw("1235");
		assertTrue(prefs.getBoolean("isopen", false));
		assertEquals("1235", prefs.getString("gpassword"));
		// A successful confirmation saves the pattern, sets isopen and finishes the activity.
		assertTrue(activity.isFinishing());
	}

	/**
	 * Relies on the layout nesting: the first child of body_layout is a ContentView, whose first
	 * child is the Drawl. Changing that layout breaks these casts.
	 */
	private static Drawl drawl(Activity activity) {
		FrameLayout body = (FrameLayout) activity.findViewById(R.id.body_layout);
		return (Drawl) ((ContentView) body.getChildAt(0)).getChildAt(0);
	}

	private static String notice(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_notice)).getText().toString();
	}
}
