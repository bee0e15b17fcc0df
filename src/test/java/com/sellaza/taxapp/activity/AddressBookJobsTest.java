/*
 * Exercises the address-book tab and the screens it opens against StandIn under Robolectric. This
 * covers the staff and subordinate-unit directories, the user's groups, search, contact cards,
 * invitations, the paged taxpayer list, group creation and editing, and the staff picker used when
 * publishing. Every test begins with openBook, which keeps the MainActivity, its controller and
 * the tab's view in fields. Screens opened for a result are built by hand from the started intent,
 * and their result is fed back with receiveResult. settle, waitServer and drag move the main
 * looper on, wait out server time and fake touch gestures.
 */
package com.sellaza.taxapp.activity;

import static com.sellaza.taxapp.StandIn.next;
import static com.sellaza.taxapp.StandIn.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.StandIn;
import com.sellaza.taxapp.bean.GroupBean;
import com.sellaza.taxapp.fragment.AddressBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AddressBookJobsTest {
	/**
	 * Kept so the test can pause and resume MainActivity, which makes the tab reload its groups
	 * after a new group is saved.
	 */
	private ActivityController<MainActivity> mainController;
	private MainActivity main;
	private View book;

	/** Logs in as 王明 and opens the address book tab, its own unit loaded. */
	private void openBook() throws Exception {
		StandIn.start();
		// The Intent that logIn returns is used to build MainActivity directly.
		mainController = Robolectric.buildActivity(MainActivity.class, StandIn.logIn("13800000001", "123456")).setup();
		main = mainController.get();
		main.findViewById(R.id.iv_addressbook).performClick();
		// AddressBook.addressBook is the fragment that the tab tap just showed.
		book = AddressBook.addressBook.getView();
		// the tab asks again for its own unit as it opens: both answers are in before a row is read
		waitServer();
		StandIn.idleUntil(() -> groups(book) > 0);
	}

	private static ExpandableListAdapter adapter(View screen) {
		return ((ExpandableListView) screen.findViewById(R.id.expandableListView)).getExpandableListAdapter();
	}

	private static int groups(View screen) {
		// The adapter is null until the first answer arrives, so this reads 0 instead of throwing.
		return adapter(screen) == null ? 0 : adapter(screen).getGroupCount();
	}

	private static String groupName(View screen, int g) {
		return ((GroupBean) adapter(screen).getGroup(g)).getName();
	}

	/** Runs the main looper on, so that the slide animations end and start the next screen. */
	private static void settle() {
		// Moves the paused main looper's clock one second ahead and runs every task due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Gives the server time to answer where the screen shows nothing of it (a station list). */
	private static void waitServer() throws InterruptedException {
		// Waits in wall-clock time, 1.5 seconds, while idleUntil keeps running the looper, so
		// answers that change nothing visible can arrive.
		long end = System.currentTimeMillis() + 1500;
		StandIn.idleUntil(() -> System.currentTimeMillis() > end);
	}

	/** The row that the list shows for a child (c >= 0) or a group (c < 0), its group opened. */
	private static View row(View screen, int g, int c) {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.expandableListView);
		// Only a child row needs its group expanded. A group row is always in the flat list.
		if (c >= 0) {
			list.expandGroup(g);
		}
		settle();
		int flat = list.getFlatListPosition(c >= 0 ? ExpandableListView.getPackedPositionForChild(g, c)
				: ExpandableListView.getPackedPositionForGroup(g));
		// other tests may have added people: bring the row on screen
		list.setSelection(flat);
		settle();
		// The flat position minus the first visible position gives the index among the views that
		// are actually attached.
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void staffAndTaxpayerDirectoriesSearchAndContactCard() throws Exception {
		openBook();
		// 本单位: the departments of 南昌市税务局; a contact opens the card, with call and SMS
		assertEquals("纳税服务科", groupName(book, 0));
		ExpandableListView staff = (ExpandableListView) book.findViewById(R.id.expandableListView);
		staff.expandGroup(1);
		// With group 1 expanded and group 0 collapsed, the flat positions are: 0 is group 0, 1 is
		// group 1, and 2 is the first child of group 1.
		staff.performItemClick(null, 2, 0);
		DetailsContentActivity card = next(main, DetailsContentActivity.class);
		TextView mobile = (TextView) card.findViewById(R.id.tv_telephone);
		// The card fills its fields from a server answer, so the test waits until the phone number
		// text is set.
		StandIn.idleUntil(() -> mobile.length() > 0);
		assertEquals("张伟", text(card, R.id.tv_name));
		assertEquals("征收管理科", text(card, R.id.tv_department));
		clickText(card, "打电话");
		assertEquals("tel:13800000003", shadowOf(card).getNextStartedActivity().getDataString());
		clickText(card, "发短信");
		assertEquals("smsto:13800000003", shadowOf(card).getNextStartedActivity().getDataString());

		// 下级单位: the station picked in SearchDialogActivity fills the list
		book.findViewById(R.id.linear_xiaJiDanWei).performClick();
		// Switching tabs starts the station-list fetch, which shows nothing; the wait lets it
		// arrive before the search row is tapped.
		waitServer();
		book.findViewById(R.id.rl_search1).performClick();
		settle();
		// The station picker was started for a result, so it is built from that intent and its
		// result is passed back through receiveResult.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		SearchDialogActivity stations = Robolectric.buildActivity(SearchDialogActivity.class, pick).setup().get();
		ListView stationList = (ListView) stations.findViewById(R.id.listView1);
		assertEquals(3, stationList.getCount());
		stationList.performItemClick(null, 0, 0);
		shadowOf(main).receiveResult(pick, shadowOf(stations).getResultCode(), shadowOf(stations).getResultIntent());
		// 分组 is tapped before the station's units are shown: each answer still fills its own tab
		// (nothing idles in the sleeps, so the answers wait on the main looper)
		Thread.sleep(1000);
		book.findViewById(R.id.linear_group).performClick();
		Thread.sleep(1000);
		StandIn.idleUntil(() -> groups(book) > 0 && "纳服骨干".equals(groupName(book, 0)));
		book.findViewById(R.id.linear_xiaJiDanWei).performClick();
		// Two groups appear once the picked station's units have replaced the user's groups.
		StandIn.idleUntil(() -> groups(book) == 2);
		assertEquals("办公室", groupName(book, 0));
		assertEquals("赵磊", ((GroupBean) adapter(book).getGroup(0)).getchildBeanList().get(0).getName());

		// 分组: the user's groups
		book.findViewById(R.id.linear_group).performClick();
		StandIn.idleUntil(() -> groups(book) > 0 && "纳服骨干".equals(groupName(book, 0)));
		// The add-group button shows on the groups tab.
		assertEquals(View.VISIBLE, book.findViewById(R.id.main_head_right_addgroup).getVisibility());
		// its name shows between the arrow and the pencil
		View group = row(book, 0, -1);
		TextView name = (TextView) group.findViewById(R.id.tv_text);
		// Checks the laid-out bounds: the name has width and ends at or before the edit icon's
		// left edge.
		assertTrue(name.getLeft() < name.getRight() && name.getRight() <= group.findViewById(R.id.iv_edit).getLeft());

		// search by pinyin, then by name, opens the card
		book.findViewById(R.id.rl_search).performClick();
		settle();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		EditText key = (EditText) search.findViewById(R.id.et_search);
		ListView found = (ListView) search.findViewById(R.id.listView1);
		key.setText("zhang");
		// The filter runs as the text is set, so the count can be read at once.
		assertEquals(1, found.getCount());
		// 陈静 has not opened the app: 邀请 sends the invitation
		key.setText("陈");
		// Lets the filtered rows lay out, so that getChildAt(0) is not null.
		settle();
		found.getChildAt(0).findViewById(R.id.tv_invitation).performClick();
		StandIn.idleUntil(() -> "发送成功".equals(toast()));
		key.setText("刘");
		assertEquals(1, found.getCount());
		found.performItemClick(null, 0, 0);
		assertEquals("1004", next(search, DetailsContentActivity.class).getIntent().getStringExtra("id"));

		// the title popup turns to the taxpayers, ten a page, and the next page on a pull from the end
		book.findViewById(R.id.main_head_title).performClick();
		// popupWindow is a field of the tab fragment. Item 0 switches the list to taxpayers.
		ListView pop = (ListView) AddressBook.addressBook.popupWindow.getContentView().findViewById(R.id.lv_address);
		pop.performItemClick(null, 0, 0);
		ListView taxpayers = ((PullToRefreshListView) book.findViewById(R.id.lv_nsr)).getRefreshableView();
		// The extra 2 stays the same from page to page, so it counts two entries in the list that
		// are not taxpayers.
		StandIn.idleUntil(() -> taxpayers.getCount() == 10 + 2);
		assertEquals("纳税人", ((TextView) book.findViewById(R.id.main_head_title)).getText().toString());
		View pull = book.findViewById(R.id.lv_nsr);
		// Scrolling near the end first lets an upward drag from the bottom edge trigger the
		// next-page load.
		taxpayers.setSelection(10);
		settle();
		drag(pull, pull.getWidth() / 2, pull.getHeight() - 10, 0, -600);
		StandIn.idleUntil(() -> taxpayers.getCount() == 20 + 2);
		// a pull from the top while the server is out of reach: the spinner stops
		String port = System.getProperty("http.proxyPort");
		// Setting the JVM proxy port to 1 makes the refresh's connection fail. The old value is
		// put back after the assertion.
		System.setProperty("http.proxyPort", "1");
		taxpayers.setSelection(0);
		settle();
		drag(pull, pull.getWidth() / 2, 10, 0, 600);
		StandIn.idleUntil(() -> "网络问题".equals(toast()));
		// The failure must also end the refreshing state, not just show the toast.
		assertFalse(((PullToRefreshListView) pull).isRefreshing());
		System.setProperty("http.proxyPort", port);
		taxpayers.performItemClick(null, 1, 0);
		DetailsContentActivity taxpayer = next(main, DetailsContentActivity.class);
		StandIn.idleUntil(() -> ((TextView) taxpayer.findViewById(R.id.tv_name)).length() > 0);
		assertEquals("黄小梅", text(taxpayer, R.id.tv_name));
		// Taxpayer cards hide rl_bm, which staff cards show.
		assertEquals(View.GONE, taxpayer.findViewById(R.id.rl_bm).getVisibility());
	}

	private static void clickText(Activity activity, String text) {
		ArrayList<View> out = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case.
		// get(0) throws if none is found.
		activity.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		out.get(0).performClick();
	}

	/** A finger put down at (x, y) and moved by (dx, dy) in ten steps. */
	private static void drag(View v, int x, int y, int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Integer steps: for a dx of -300, each move shifts x by -30, and the last move
			// reaches the full offset.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * dx / 10, y + i * dy / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Lets the list finish any scroll or swipe animation started by the gesture.
		settle();
	}

	@Test
	public void inviteAContactWhoHasNotJoined() throws Exception {
		openBook();
		// 陈静 of 征收管理科 has not opened the app: her row offers the invitation
		View invite = row(book, 1, 1).findViewById(R.id.tv_invitation);
		invite.performClick();
		StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("发送成功", toast());
		// After a successful send, the invite link is hidden but keeps its space.
		assertEquals(View.INVISIBLE, invite.getVisibility());
	}

	@Test
	public void createAGroupThenEditIt() throws Exception {
		openBook();
		book.findViewById(R.id.linear_group).performClick();
		// The user starts with two groups, so three below means the new one was saved.
		StandIn.idleUntil(() -> groups(book) == 2);
		book.findViewById(R.id.main_head_right_addgroup).performClick();
		AddGroupActivity add = next(main, AddGroupActivity.class);
		// an empty name is refused
		add.findViewById(R.id.main_head_right).performClick();
		assertEquals("请输入群组名称", toast());
		((EditText) add.findViewById(R.id.et_groupName)).setText("稽查小组");
		// members come from the staff picker (tag "1")
		add.findViewById(R.id.iv_add).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		// backing out of the picker brings no data
		shadowOf(add).receiveResult(pick, Activity.RESULT_CANCELED, null);
		ActivityController<AddressbookActivity> opened = Robolectric.buildActivity(AddressbookActivity.class, pick).setup();
		AddressbookActivity picker = opened.get();
		View screen = picker.findViewById(android.R.id.content);
		StandIn.idleUntil(() -> groups(screen) == 3);
		row(screen, 0, 1).findViewById(R.id.rl).performClick();
		row(screen, 1, 0).findViewById(R.id.rl).performClick();
		// The header counts the ticked people, two here.
		assertEquals("完成(2)", text(picker, R.id.main_head_right));
		picker.findViewById(R.id.main_head_right).performClick();
		// The picker is destroyed before its result is delivered.
		opened.pause().stop().destroy();
		shadowOf(add).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		ListView members = (ListView) add.findViewById(R.id.listView);
		assertEquals(2, members.getCount());
		// a swipe on 李华 shows the delete button
		settle();
		ViewGroup first = (ViewGroup) members.getChildAt(0);
		// Drags 300 pixels left from near the row's right edge to reveal the delete button, which
		// is the first child of the row's second child.
		drag(members, first.getWidth() - 20, first.getHeight() / 2, -300, 0);
		((ViewGroup) first.getChildAt(1)).getChildAt(0).performClick();
		assertEquals(1, members.getCount());
		add.findViewById(R.id.main_head_right).performClick();
		StandIn.idleUntil(() -> add.isFinishing());
		// back on the tab, the group list shows the new group
		mainController.pause().resume();
		StandIn.idleUntil(() -> groups(book) == 3);
		GroupBean made = (GroupBean) adapter(book).getGroup(2);
		assertEquals("稽查小组", made.getName());
		// The group keeps only the second pick, because the first row was deleted before saving.
		assertEquals("张伟", made.getchildBeanList().get(0).getName());

		// the edit icon opens it again; the new name comes back to the list
		row(book, 2, -1).findViewById(R.id.iv_edit).performClick();
		Intent editing = shadowOf(main).getNextStartedActivityForResult().intent;
		AddGroupActivity edit = Robolectric.buildActivity(AddGroupActivity.class, editing).setup().get();
		ListView inGroup = (ListView) edit.findViewById(R.id.listView);
		assertEquals(1, inGroup.getCount());
		// 王明 and 李华 join; 李华 has no picture: she shows the default head in 王明's row once he is taken out
		edit.findViewById(R.id.iv_add).performClick();
		Intent more = shadowOf(edit).getNextStartedActivityForResult().intent;
		ActivityController<AddressbookActivity> reopened = Robolectric.buildActivity(AddressbookActivity.class, more).setup();
		AddressbookActivity again = reopened.get();
		View people = again.findViewById(android.R.id.content);
		StandIn.idleUntil(() -> groups(people) == 3);
		row(people, 0, 0).findViewById(R.id.rl).performClick();
		row(people, 0, 1).findViewById(R.id.rl).performClick();
		again.findViewById(R.id.main_head_right).performClick();
		reopened.pause().stop().destroy();
		shadowOf(edit).receiveResult(more, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		settle();
		ViewGroup wang = (ViewGroup) inGroup.getChildAt(0);
		ImageView head = (ImageView) wang.findViewById(R.id.iv_head);
		// Waits until 王明's head has loaded a bitmap, so the later check proves that the reused row
		// drops it.
		StandIn.idleUntil(() -> head.getDrawable() instanceof BitmapDrawable);
		drag(inGroup, wang.getWidth() - 20, wang.getHeight() / 2, -300, 0);
		((ViewGroup) wang.getChildAt(1)).getChildAt(0).performClick();
		settle();
		// Deleting row 0 leaves two members, and 李华 moves into the row that showed 王明.
		assertEquals(2, inGroup.getCount());
		assertFalse(((ImageView) inGroup.getChildAt(0).findViewById(R.id.iv_head)).getDrawable() instanceof BitmapDrawable);
		((EditText) edit.findViewById(R.id.et_groupName)).setText("稽查一组");
		edit.findViewById(R.id.main_head_right).performClick();
		StandIn.idleUntil(() -> edit.isFinishing());
		// The edit screen was started for a result, so its result is passed back to MainActivity
		// to update the list.
		shadowOf(main).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		StandIn.idleUntil(() -> "稽查一组".equals(groupName(book, 2)));
	}

	@Test
	public void theStaffPickerOfPublishingItsTabsAndSearch() throws Exception {
		openBook();
		// The circle tab is opened first; its iv_innotic button starts the publish screen.
		main.findViewById(R.id.iv_circle).performClick();
		main.findViewById(R.id.iv_innotic).performClick();
		PublishMessageActivity publish = next(main, PublishMessageActivity.class);
		publish.findViewById(R.id.iv_message_person).performClick();
		Intent open = shadowOf(publish).getNextStartedActivityForResult().intent;
		AddressbookActivity picker = Robolectric.buildActivity(AddressbookActivity.class, open).setup().get();
		View screen = picker.findViewById(android.R.id.content);
		StandIn.idleUntil(() -> groups(screen) == 3);
		// 分组 is tapped before the 下级单位 answer is in: each answer is read as the one it is
		picker.findViewById(R.id.linear_xiaJiDanWei).performClick();
		Thread.sleep(1000);
		picker.findViewById(R.id.linear_group).performClick();
		Thread.sleep(1000);
		// The final state must be the groups tab's own two groups, not the late 下级单位 answer.
		StandIn.idleUntil(() -> groups(screen) == 2 && "纳服骨干".equals(groupName(screen, 0)));

		// 下级单位: the station picked in SearchDialogActivity; backing out of it first brings no intent
		picker.findViewById(R.id.linear_xiaJiDanWei).performClick();
		waitServer();
		picker.findViewById(R.id.rl_search1).performClick();
		settle();
		Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
		// A cancelled pick with no intent must be ignored before the real station result arrives.
		shadowOf(picker).receiveResult(pick, Activity.RESULT_CANCELED, null);
		SearchDialogActivity stations = Robolectric.buildActivity(SearchDialogActivity.class, pick).setup().get();
		((ListView) stations.findViewById(R.id.listView1)).performItemClick(null, 1, 0);
		shadowOf(picker).receiveResult(pick, shadowOf(stations).getResultCode(), shadowOf(stations).getResultIntent());
		StandIn.idleUntil(() -> groups(screen) == 2);
		// Station 1's units fill the list; the second group is its 纳税服务股.
		assertEquals("纳税服务股", groupName(screen, 1));
		row(screen, 1, 0).findViewById(R.id.rl).performClick();

		// 分组: the user's groups
		picker.findViewById(R.id.linear_group).performClick();
		StandIn.idleUntil(() -> groups(screen) == 2 && "纳服骨干".equals(groupName(screen, 0)));

		// search the own unit by pinyin and tick the one found
		picker.findViewById(R.id.rl_search).performClick();
		settle();
		Intent find = shadowOf(picker).getNextStartedActivityForResult().intent;
		TaxstationSearchActivity search = Robolectric.buildActivity(TaxstationSearchActivity.class, find).setup().get();
		((EditText) search.findViewById(R.id.filter_edit)).setText("lihua");
		ListView found = (ListView) search.findViewById(R.id.listView1);
		assertEquals(1, found.getCount());
		settle();
		found.getChildAt(0).findViewById(R.id.checkBox).performClick();
		// tv_cancel closes the search and returns its ticked people as the result.
		search.findViewById(R.id.tv_cancel).performClick();
		shadowOf(picker).receiveResult(find, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// Two people are ticked: one from the station's unit and one from the search.
		assertEquals("完成(2)", text(picker, R.id.main_head_right));

		picker.findViewById(R.id.main_head_right).performClick();
		shadowOf(publish).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The publish screen shows the number of people picked in its field.
		assertEquals("通知人员(2)", text(publish, R.id.et_join_num));
	}
}
