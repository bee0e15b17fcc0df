/*
 * Exercises publishing and reading notices and meetings through the UI; each test starts logged in
 * on the main screen with external storage mounted. open builds each screen from the intent its
 * predecessor started. details treats a detail screen as loaded once its read counter ends in 人,
 * and tap finds list rows by their text. addPhoto plays out picture picking by answering the
 * gallery and crop intents by hand, and pull drives pull-to-refresh with synthetic drags.
 * noticesToMe sends extra notices straight through RequestManager.
 */
package com.sellaza.taxapp.activity;

import static com.sellaza.taxapp.StandIn.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.StandIn;
import com.sellaza.taxapp.datepicker.WheelView;
import com.sellaza.taxapp.fragment.Mine;
import com.sellaza.taxapp.fragment.Notice;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {
	/**
	 * Built fresh by logIn before each test; publishScreen and search start from it.
	 */
	private MainActivity main;

	@Before
	public void logIn() throws Exception {
		StandIn.start();
		// a device with its SD card, where the app keeps its photos
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = Robolectric.buildActivity(MainActivity.class, StandIn.logIn("13800000001", "123456")).setup().get();
	}

	/** Opens the screen that the activity started, with the intent it was given. */
	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		// Only the activity's own queue of started intents is read, and the intent is taken off
		// it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Activity details(Activity from, Class<? extends Activity> screen) throws Exception {
		Activity details = open(from, screen);
		// the layout shows 已读 until the server answers
		StandIn.idleUntil(() -> text(details, R.id.tv_readed).endsWith("人"));
		return details;
	}

	private static String counts(Activity details) {
		// Joins the read, unread and reply-count texts with single spaces. For a new notice to two
		// recipients this gives 已读0人 未读2人 全部回复：0.
		return text(details, R.id.tv_readed) + " " + text(details, R.id.tv_unread) + " " + text(details, R.id.tv_reply_num);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static int count(Activity screen, int id) {
		View view = screen.findViewById(id);
		// A ListView is counted by its adapter, headers included; any other container is counted
		// by its children, such as the thumbnails in a picture row.
		return view instanceof ListView ? ((ListView) view).getAdapter().getCount() : ((ViewGroup) view).getChildCount();
	}

	private static ListView loaded(View screen) throws Exception {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// More than one adapter entry means something beyond the header has arrived.
		StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return list;
	}

	/** Taps the row that shows the text (position 0 is the list's header). */
	private static void tap(ListView list, String content) {
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			// row builds a fresh view for each position, so the text is read without the list
			// being laid out.
			TextView text = (TextView) row(list, i).findViewById(R.id.tv_content);
			if (text != null && text.getText().toString().equals(content)) {
				// The position doubles as the row id.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + content);
	}

	private static View popup() {
		// Returns the content of the most recently shown PopupWindow, which serves as the photo,
		// type and time pickers.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Picks a photo in the gallery and gives the crop its picture. */
	private static void addPhoto(Activity screen) throws Exception {
		addPhoto(screen, Activity.RESULT_OK);
	}

	/** Picks a photo in the gallery; the crop ends with the result, and writes its picture only if it is RESULT_OK. */
	private static void addPhoto(Activity screen, int result) throws Exception {
		click(screen, R.id.iv_picture);
		popup().findViewById(R.id.user_center_user_photo_rl).performClick();
		// The gallery pick is answered with a content Uri. The crop intent that follows names, in
		// its output extra, the file the screen will read.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		File output = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		// The parent folder is created in case it does not exist, so the picture can be written.
		output.getParentFile().mkdirs();
		if (result == Activity.RESULT_OK) {
			// The 8 × 8 JPEG is written before the crop result is delivered, so the file is in
			// place when the screen handles it. For any other result no file is written.
			try (FileOutputStream out = new FileOutputStream(output)) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		shadowOf(screen).receiveResult(crop, result, null);
	}

	/** Taps the first thumbnail and 删除. */
	private static void removeFirstPhoto(Activity screen) {
		((ViewGroup) screen.findViewById(R.id.linear_picturre)).getChildAt(0).performClick();
		// The confirm dialog's positive button removes the thumbnail. Idling then runs any work
		// the click queued on the main looper.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses one of the staff in the address book, and brings the choice back. */
	private static void chooseStaff(Activity publish, String name) throws Exception {
		click(publish, R.id.iv_message_person);
		AddressbookActivity book = open(publish, AddressbookActivity.class);
		ExpandableListView list = staff(book);
		// Only group 0's children are searched, and every child with the name is ticked.
		for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(0); i++) {
			View row = list.getExpandableListAdapter().getChildView(0, i, false, null, list);
			if (((TextView) row.findViewById(R.id.tv_child_text)).getText().toString().equals(name)) {
				row.findViewById(R.id.checkBox1).performClick();
			}
		}
		click(book, R.id.main_head_right);
		// The choice is handed back by hand with result code 4, the book's own intent, and the
		// result intent the book set when confirmed.
		shadowOf(publish).receiveResult(book.getIntent(), 4, shadowOf(book).getResultIntent());
	}

	private static ExpandableListView staff(Activity book) throws Exception {
		ExpandableListView list = (ExpandableListView) book.findViewById(R.id.expandableListView);
		// Waits until the staff list's adapter holds at least one group.
		StandIn.idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
		return list;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static int rows(ListView list) {
		// Counts only the rows proper, without header and footer views.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Swipes the list to its top or its end, then pulls it on from there and lets go. */
	private static PullToRefreshListView pull(Activity screen, boolean fromTop) {
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list);
		// The inner list is dragged first so it rests at its top or its end; the wrapper itself is
		// then dragged on, which starts the pull. A positive distance drags down for the top, a
		// negative one up for the end.
		drag(list.getRefreshableView(), fromTop ? 2000 : -2000);
		drag(list, fromTop ? 2000 : -2000);
		return list;
	}

	private static void drag(View view, float by) {
		// For a drag by 2000 the offsets are 0, 20, 40, 80, 2000 and 2000, all at x = 100 and y =
		// 300 plus the offset. The first event is down, and the last is up at the same point as
		// the move before it.
		float[] moves = { 0, by / 100, by / 50, by / 25, by, by };
		for (int i = 0; i < moves.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == moves.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, 300 + moves[i], 0);
			view.dispatchTouchEvent(event);
			// Each obtained event is recycled after dispatch.
			event.recycle();
		}
		// Two seconds of looper time let the pull's animation and the refresh it starts run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Another member of staff (1004) publishes notices to 王明, as PublishMessageActivity sends them. */
	private static void noticesToMe(int count) throws Exception {
		// A one-element array lets the response lambda change a captured, effectively final
		// variable through its contents.
		int[] answered = { 0 };
		for (int i = 0; i < count; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", "1004");
			map.put("user_ids", "1001");
			map.put("content", "会议材料" + i);
			map.put("notice_type_id", "-3");
			String url = URLs.getURL(((EtaxApplication) RuntimeEnvironment.getApplication()).getDomain(), "/v2/console/notice_add_notice");
			// No error listener is given, so only successful answers are counted.
			RequestManager.addRequest(EtaxJsonRequest.postRequest(url, answer -> answered[0]++, null, map));
		}
		// Waits until every one of the count posts has been answered.
		StandIn.idleUntil(() -> answered[0] == count);
	}

	/** The results of the 稅務委托 tab's search, started as the tab starts them. */
	private ServiceSearchActivity search(String key) {
		// Built with the search text under the extra key, as the tab's search box sends it.
		return Robolectric.buildActivity(ServiceSearchActivity.class, new Intent(main, ServiceSearchActivity.class).putExtra("key", key)).setup().get();
	}

	private Activity found(String key, Class<? extends Activity> screen) throws Exception {
		ServiceSearchActivity results = search(key);
		// The first result row, at position 1 after the header, is opened; a unique search key
		// makes that row the notice just published.
		loaded(results.getWindow().getDecorView()).performItemClick(null, 1, 1);
		return details(results, screen);
	}

	/** 其他 (0) or 会议 (1) from the type list. */
	private static void chooseType(Activity publish, int type) {
		click(publish, R.id.et_type);
		((ListView) popup().findViewById(R.id.mylistviews)).performItemClick(null, type, type);
	}

	private static void publish(Activity publish, String content) throws Exception {
		type(publish, R.id.et_content, content);
		click(publish, R.id.main_head_right);
		// Publishing finishes the screen once the server answers, and the toast then confirms
		// success.
		StandIn.idleUntil(publish::isFinishing);
		assertEquals("发布成功", toast());
	}

	private Activity publishScreen(int menu, Class<? extends Activity> screen) {
		// iv_circle opens the publish menu, and the menu id picks which publish screen starts.
		click(main, R.id.iv_circle);
		click(main, menu);
		return open(main, screen);
	}

	@Test
	public void publishesANoticeToChosenTaxpayersWithItsPictures() throws Exception {
		Activity publish = publishScreen(R.id.iv_nsr, PublishNoticeActivity.class);
		// one taxpayer chosen through the search, one in the list
		click(publish, R.id.iv_message_person);
		AddTaxpayerActivity choose = open(publish, AddTaxpayerActivity.class);
		ListView taxpayers = loaded(choose.getWindow().getDecorView());
		click(choose, R.id.rl_search);
		// One second of looper time lets the tap's queued work run before the search screen is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TaxerSearchActivity search = open(choose, TaxerSearchActivity.class);
		// Filtering by the name in list row 1 must leave exactly that one taxpayer.
		type(search, R.id.filter_edit, ((TextView) row(taxpayers, 1).findViewById(R.id.tv_child_text)).getText().toString());
		ListView found = (ListView) search.findViewById(R.id.listView1);
		assertEquals(1, found.getAdapter().getCount());
		row(found, 0).findViewById(R.id.checkBox).performClick();
		click(search, R.id.tv_cancel);
		// Result code 1 hands the search's choice back to the chooser; the chooser's own confirm
		// later goes back with 4.
		shadowOf(choose).receiveResult(search.getIntent(), 1, shadowOf(search).getResultIntent());
		row(taxpayers, 2).findViewById(R.id.checkBox).performClick();
		click(choose, R.id.main_head_right);
		shadowOf(publish).receiveResult(choose.getIntent(), 4, shadowOf(choose).getResultIntent());
		// One taxpayer from the search and one from the list make two recipients.
		assertEquals("通知人员(2)", text(publish, R.id.et_join_num));
		// two photos, the first removed again
		addPhoto(publish);
		addPhoto(publish);
		removeFirstPhoto(publish);
		assertEquals(1, count(publish, R.id.linear_picturre));
		// nanoTime makes the text unique, so the search for it finds this notice first.
		String content = "请于月底前完成申报" + System.nanoTime();
		publish(publish, content);

		// the publisher finds it, with its picture and both taxpayers unread
		Activity details = found(content, MessageDetailsActivity.class);
		assertEquals(content, text(details, R.id.tv_content));
		assertEquals("已读0人 未读2人 全部回复：0", counts(details));
		assertEquals(1, count(details, R.id.linear_imageview));
	}

	@Test
	public void publishesAMeetingToChosenStaffWithTimePlaceAndPictures() throws Exception {
		Activity publish = publishScreen(R.id.iv_innotic, PublishMessageActivity.class);
		// Type 1 is the meeting, which shows the address field.
		chooseType(publish, 1);
		assertEquals("会议", text(publish, R.id.et_type));
		assertEquals(View.VISIBLE, publish.findViewById(R.id.et_join_address).getVisibility());
		type(publish, R.id.et_join_title, "季度工作会");
		type(publish, R.id.et_join_address, "四楼会议室");
		click(publish, R.id.et_join_time);
		// the full hour at midnight
		((WheelView) popup().findViewById(R.id.hour)).setCurrentItem(0);
		((WheelView) popup().findViewById(R.id.mins)).setCurrentItem(0);
		popup().findViewById(R.id.btn_datetime_sure).performClick();
		String time = text(publish, R.id.et_join_time);
		// The date part is whatever the wheels showed; only the time is fixed, at 00:00 after two
		// spaces.
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d  00:00"));
		chooseStaff(publish, "李华");
		assertEquals("通知人员(1)", text(publish, R.id.et_join_num));
		// three photos, the first two removed again: one goes with the meeting
		for (int i = 0; i < 3; i++) {
			addPhoto(publish);
		}
		removeFirstPhoto(publish);
		removeFirstPhoto(publish);
		// a crop left with 取消 adds nothing
		addPhoto(publish, Activity.RESULT_CANCELED);
		assertEquals(1, count(publish, R.id.linear_picturre));
		String content = "请带上季度报表" + System.nanoTime();
		publish(publish, content);

		Activity details = found(content, MeettingDetailsActivity.class);
		assertEquals("季度工作会", text(details, R.id.tv_title));
		assertEquals("地点：四楼会议室", text(details, R.id.tv_address));
		assertEquals("时间：" + time, text(details, R.id.tv_date));
		// The meeting went to one member of staff, so one is unread.
		assertEquals("已读0人 未读1人 全部回复：0", counts(details));
		assertEquals(1, count(details, R.id.linear_imageview));
	}

	@Test
	public void readsNoticesAndMeetingsAndAnswersThem() throws Exception {
		// the 通知 tab: a meeting, its counts and picture, a reply that shows when it is opened again
		String meetingText = "请各科室负责人准时参加，汇报本月纳税服务工作情况。";
		click(main, R.id.iv_notice);
		ListView tab = loaded(Notice.notice.getView());
		tap(tab, meetingText);
		Activity meeting = details(main, MeettingDetailsActivity.class);
		assertEquals("地点：市局三楼会议室", text(meeting, R.id.tv_address));
		// These are the counts held for this meeting before the reply below.
		assertEquals("已读2人 未读1人 全部回复：1", counts(meeting));
		assertEquals(1, count(meeting, R.id.linear_imageview));
		click(meeting, R.id.tv_reply);
		ReplyNoticeActivity reply = open(meeting, ReplyNoticeActivity.class);
		click(reply, R.id.btn_send);
		assertEquals("发送内容不能为空", toast());
		type(reply, R.id.et_text, "收到，准时到会");
		click(reply, R.id.btn_send);
		// sent once: no second tap until the answer
		assertFalse(reply.findViewById(R.id.btn_send).isEnabled());
		StandIn.idleUntil(reply::isFinishing);
		assertEquals("回复成功", toast());
		// Tapping the same row again opens a fresh detail, which now shows the new reply in its
		// count and its list.
		tap(tab, meetingText);
		Activity again = details(main, MeettingDetailsActivity.class);
		assertEquals("已读2人 未读1人 全部回复：2", counts(again));
		// mylistview holds the two replies.
		assertEquals(2, count(again, R.id.mylistview));

		// NoticeActivity, from the search's 更多 on a notice: a notice with its pictures, one shown large
		ServiceSearchActivity results = search("征管数据");
		row(loaded(results.getWindow().getDecorView()), 1).findViewById(R.id.rl_more).performClick();
		NoticeActivity notices = open(results, NoticeActivity.class);
		tap(loaded(notices.getWindow().getDecorView()), "请于本周五前完成征管数据质量自查并上报结果。");
		Activity notice = details(notices, MessageDetailsActivity.class);
		// Only the read and unread part is fixed; the reply count is not checked.
		assertTrue(counts(notice).startsWith("已读1人 未读1人"));
		assertEquals(2, count(notice, R.id.linear_imageview));
		((ViewGroup) notice.findViewById(R.id.linear_imageview)).getChildAt(0).performClick();
		// filePath names where the app keeps the large picture; only its ending is fixed.
		assertTrue(shadowOf(notice).getNextStartedActivity().getStringExtra("filePath").endsWith("/ENTYPATH/files/notice/5_1.jpg"));
		// I sent none of them: 发出的通知 shows no rows
		click(notices, R.id.rl_title2);
		ListView sent = ((PullToRefreshListView) notices.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The list counts only its header and footer, so no row is shown.
		StandIn.idleUntil(() -> sent.getCount() == sent.getHeaderViewsCount() + sent.getFooterViewsCount());

		// the meeting list: a pull from the top loads its ten rows afresh, a row opens its meeting
		MeetingActivity meetings = Robolectric.buildActivity(MeetingActivity.class).setup().get();
		ListView list = pull(meetings, true).getRefreshableView();
		// A pull from the top gives ten rows.
		assertEquals(10, rows(list));
		list.performItemClick(null, 1, 1);
		open(meetings, MeettingDetailsActivity.class);
	}

	@Test
	public void myReleasesAndTheHistoriesListMyNoticesAndOpenThem() throws Exception {
		// 我的发布: NoticeActivity on 发出的通知, my meeting there with its counts
		click(main, R.id.iv_mine);
		// rl_mine_release opens NoticeActivity on the sent tab.
		Mine.mine.getView().findViewById(R.id.rl_mine_release).performClick();
		NoticeActivity releases = open(main, NoticeActivity.class);
		tap(loaded(releases.getWindow().getDecorView()), "学习新版电子税务局操作，请带笔记本电脑。");
		assertEquals("已读2人 未读1人 全部回复：1", counts(details(releases, MeettingDetailsActivity.class)));

		// 通知历史 and 会议历史: what I received; a meeting's picture is a thumbnail that opens full size
		for (int history : new int[] { R.id.relative2, R.id.relative1 }) {
			Mine.mine.getView().findViewById(history).performClick();
			NoticeActivity received = open(main, NoticeActivity.class);
			tap(loaded(received.getWindow().getDecorView()), "请各科室负责人准时参加，汇报本月纳税服务工作情况。");
			Activity meeting = details(received, MeettingDetailsActivity.class);
			View picture = ((ViewGroup) meeting.findViewById(R.id.linear_imageview)).getChildAt(0);
			// The thumbnail is laid out at 80 by 80.
			assertEquals(80, picture.getLayoutParams().width);
			assertEquals(80, picture.getLayoutParams().height);
			picture.performClick();
			assertTrue(shadowOf(meeting).getNextStartedActivity().getStringExtra("filePath").endsWith("/ENTYPATH/files/notice/1_1.jpg"));
		}

		// with fifteen notices to me, 通知历史 shows two pages, and still two after a notice was opened
		noticesToMe(10);
		Mine.mine.getView().findViewById(R.id.relative2).performClick();
		ActivityController<NoticeActivity> history = Robolectric.buildActivity(NoticeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		ListView received = loaded(history.get().getWindow().getDecorView());
		// Pulling from the end loads the second page, and the wait lasts until the spinner stops.
		PullToRefreshListView pulled = pull(history.get(), false);
		StandIn.idleUntil(() -> !pulled.isRefreshing());
		assertEquals(15, rows(received));
		tap(received, "会议材料0");
		// Opening a notice and cycling the screen through stop and restart must not add rows
		// twice: the next page pull still leaves fifteen.
		history.pause().stop().restart().start().resume();
		pull(history.get(), false);
		StandIn.idleUntil(() -> !pulled.isRefreshing());
		assertEquals(15, rows(received));
		// a pull while the server can't be reached ends
		System.setProperty("http.proxyPort", "1");
		pull(history.get(), true);
		// The wait passes only once the failed pull has stopped refreshing.
		StandIn.idleUntil(() -> !pulled.isRefreshing());
	}

	@Test
	public void publishingRefusesWhatIsMissing() throws Exception {
		// 纳税人通知: recipients first, then the text
		Activity notice = publishScreen(R.id.iv_nsr, PublishNoticeActivity.class);
		type(notice, R.id.et_content, "内容");
		// Text alone is refused while no recipient is chosen.
		click(notice, R.id.main_head_right);
		assertEquals("请先选择要通知的人", toast());
		click(notice, R.id.iv_message_person);
		AddTaxpayerActivity choose = open(notice, AddTaxpayerActivity.class);
		ListView taxpayers = loaded(choose.getWindow().getDecorView());
		row(taxpayers, 1).findViewById(R.id.checkBox).performClick();
		click(choose, R.id.main_head_right);
		shadowOf(notice).receiveResult(choose.getIntent(), 4, shadowOf(choose).getResultIntent());
		// Once a recipient is chosen, a single space still counts as missing text.
		type(notice, R.id.et_content, " ");
		click(notice, R.id.main_head_right);
		assertEquals("请填写通知内容", toast());

		// 内部通知: the type first; 其他 wants recipients, then the text
		Activity message = publishScreen(R.id.iv_innotic, PublishMessageActivity.class);
		// Without a type, nothing else is checked.
		click(message, R.id.main_head_right);
		assertEquals("请选择通知类型", toast());
		chooseType(message, 0);
		// Type 0 hides the address field.
		assertEquals(View.GONE, message.findViewById(R.id.et_join_address).getVisibility());
		click(message, R.id.main_head_right);
		assertEquals("请先选择要通知的人", toast());
		chooseStaff(message, "李华");
		click(message, R.id.main_head_right);
		assertEquals("请填写通知内容", toast());

		// 会议 wants the text, title, time, place and recipients, in that order
		Activity meeting = publishScreen(R.id.iv_innotic, PublishMessageActivity.class);
		chooseType(meeting, 1);
		// Each click is refused with the next message in turn. After each of the first four
		// refusals, the matching field is filled with the same text, which is enough for that
		// check to pass. The fifth refusal, for recipients, has no field to fill.
		String[] refusals = { "请填写通知内容", "请填写标题", "请填写时间", "请填写地点", "请先选择要通知的人" };
		int[] fields = { R.id.et_content, R.id.et_join_title, R.id.et_join_time, R.id.et_join_address };
		for (int i = 0; i < refusals.length; i++) {
			click(meeting, R.id.main_head_right);
			assertEquals(refusals[i], toast());
			if (i < fields.length) {
				type(meeting, fields[i], "2025-07-01  09:00");
			}
		}
		// The refused screens stay open.
		assertTrue(!notice.isFinishing() && !message.isFinishing() && !meeting.isFinishing());

		// a crop left with 取消 adds no picture; without an SD card the camera stays closed
		Activity[] screens = { notice, message, Robolectric.buildActivity(PublishMeettingActivity.class).setup().get() };
		for (Activity screen : screens) {
			// A cancelled crop writes no file, and the picture row stays empty.
			addPhoto(screen, Activity.RESULT_CANCELED);
			assertEquals(0, count(screen, R.id.linear_picturre));
		}
		// From here on, storage reads as removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		for (Activity screen : screens) {
			click(screen, R.id.iv_picture);
			// The camera row has one of two ids depending on the screen's popup, and whichever one
			// exists is tapped.
			View camera = popup().findViewById(R.id.ucenter_layout_collect_rl);
			(camera != null ? camera : popup().findViewById(R.id.ucenter_layout_photograph_rl)).performClick();
			assertEquals("请检查是否有SD卡", toast());
			// Nothing is started while no storage is present.
			assertEquals(null, shadowOf(screen).getNextStartedActivity());
		}
		// the notice goes, and its wait closes
		publish(notice, "内容");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
