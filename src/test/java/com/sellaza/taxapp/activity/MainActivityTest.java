/*
 * Checks the app's start-up. The manifest start must bring up the application object and the image
 * loader. After logging in through StandIn, the launcher's intent must open the main screen, whose
 * four tab buttons each switch a ViewPager to its own page, and the notice list must load from the
 * server.
 */
package com.sellaza.taxapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.StandIn;
import com.sellaza.taxapp.fragment.Notice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void theApplicationStartsFromTheManifest() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof EtaxApplication);
		assertSame(RuntimeEnvironment.getApplication(), EtaxApplication.getInstance());
		// ImageLoader must be initialised by the application's start, before any screen asks it
		// for images.
		assertTrue(ImageLoader.getInstance().isInited());
	}

	@Test
	public void theLauncherOpensEachOfTheFourTabsAfterLogin() throws Exception {
		StandIn.start();
		Intent main = StandIn.logIn("13800000001", "123456");
		// the launcher opens the main screen, now logged in
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.sellaza.taxapp");
		// The login intent and the package's launch intent name the same component, so starting
		// from the launcher reaches MainActivity.
		assertEquals(main.getComponent(), launcher.getComponent());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.id_view_pager);
		int[] tabs = { R.id.iv_commission, R.id.iv_notice, R.id.iv_addressbook, R.id.iv_mine };
		// Going from the last tab to the first, each click moves the pager away from the page the
		// previous click left it on, and button i must select page i.
		for (int i = tabs.length - 1; i >= 0; i--) {
			activity.findViewById(tabs[i]).performClick();
			assertEquals(i, pager.getCurrentItem());
			// the chosen tab takes no second click
			assertFalse(activity.findViewById(tabs[i]).isEnabled());
		}
		// the Notice tab lists the user's notices from the server
		StandIn.idleUntil(() -> ((ListView) Notice.notice.getView().findViewById(R.id.pull_refresh_list)
				.findViewById(android.R.id.list)).getCount() > 2);
	}
}
