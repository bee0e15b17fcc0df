package com.sellaza.taxapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sellaza.taxapp.activity.LogInActivity;
import com.sellaza.taxapp.util.SharedPreferencesUtils;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The stand-in server for the tests, reached through the JVM's HTTP proxy setting as the README says. */
public final class StandIn {
	private static HttpServer server;

	/** Starts the server afresh from its seed, and begins each test logged out (the preferences outlive a test). */
	public static synchronized void start() throws Exception {
		SharedPreferencesUtils.getSharedPreferencesUtil(RuntimeEnvironment.getApplication()).clear();
		if (server != null) {
			server.stop(0);
		}
		// TaxServer lives in the default package of stubs/server, so it is reached by name
		server = (HttpServer) Class.forName("TaxServer").getMethod("start", int.class).invoke(null, 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Logs in on LogInActivity as a user does; returns the screen it starts (MainActivity or JurisdictionActivity). */
	public static Intent logIn(String phone, String password) throws Exception {
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_login_pho)).setText(phone);
		((EditText) login.findViewById(R.id.edt_logIn_psw)).setText(password);
		login.findViewById(R.id.img_login).performClick();
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/** The text of the latest toast, or null: the app's toasts carry it in their last view. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		if (toast.getView() instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) toast.getView();
			return ((TextView) group.getChildAt(group.getChildCount() - 1)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the screen that the given one started, as Android would, after checking it is the expected one. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, while the answers of the server arrive. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
