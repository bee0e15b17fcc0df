package com.sellaza.taxapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.StandIn;
import com.sellaza.taxapp.fragment.Mine;
import com.sellaza.taxapp.fragment.Notice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {
	private MainActivity main;

	@Before
	public void logIn() throws Exception {
		StandIn.start();
		// a device with its SD card, where the app keeps its photos
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = Robolectric.buildActivity(MainActivity.class, StandIn.logIn("13800000001", "123456")).setup().get();
	}

	/** Asserts that the activity started the given screen and opens it with the intent it was given. */
	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens a details screen and waits for its counts. */
	private static Activity details(Activity from, Class<? extends Activity> screen) throws Exception {
		Activity details = open(from, screen);
		StandIn.idleUntil(() -> text(details, R.id.tv_readed).length() > 0);
		return details;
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
		return view instanceof ListView ? ((ListView) view).getAdapter().getCount() : ((ViewGroup) view).getChildCount();
	}

	/** The list of a pull-to-refresh screen once the server's rows are in it. */
	private static ListView loaded(View screen) throws Exception {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return list;
	}

	/** Taps the row of the list that shows the text (the list has a header row). */
	private static void tap(ListView list, String content) {
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_content);
			if (text != null && text.getText().toString().equals(content)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + content);
	}

	/** The text of the latest toast (the app's own toasts carry a custom view with a TextView last). */
	private static String toast() {
		ViewGroup group = (ViewGroup) ShadowToast.getLatestToast().getView();
		return ((TextView) group.getChildAt(group.getChildCount() - 1)).getText().toString();
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Picks a photo from the gallery through the screen's popup and gives the crop its picture. */
	private static void addPhoto(Activity screen) throws Exception {
		click(screen, R.id.iv_picture);
		popup().findViewById(R.id.user_center_user_photo_rl).performClick();
		Intent gallery = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		File output = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		output.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(output)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
	}

	/** Taps the first thumbnail and 删除. */
	private static void removeFirstPhoto(Activity screen) {
		((ViewGroup) screen.findViewById(R.id.linear_picturre)).getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses one of the staff in the address book that the screen opens, and brings the choice back. */
	private static void chooseStaff(Activity publish, String name) throws Exception {
		click(publish, R.id.iv_message_person);
		AddressbookActivity book = open(publish, AddressbookActivity.class);
		ExpandableListView staff = (ExpandableListView) book.findViewById(R.id.expandableListView);
		StandIn.idleUntil(() -> staff.getExpandableListAdapter() != null && staff.getExpandableListAdapter().getGroupCount() > 0);
		for (int i = 0; i < staff.getExpandableListAdapter().getChildrenCount(0); i++) {
			View row = staff.getExpandableListAdapter().getChildView(0, i, false, null, staff);
			if (((TextView) row.findViewById(R.id.tv_child_text)).getText().toString().equals(name)) {
				row.findViewById(R.id.checkBox1).performClick();
			}
		}
		assertEquals("完成(1)", text(book, R.id.main_head_right));
		click(book, R.id.main_head_right);
		shadowOf(publish).receiveResult(book.getIntent(), 4, shadowOf(book).getResultIntent());
	}

	/** Opens the details of a notice found by the search of the 稅務委托 tab (it starts the results with the key). */
	private Activity search(String key, Class<? extends Activity> screen) throws Exception {
		ServiceSearchActivity results = Robolectric.buildActivity(ServiceSearchActivity.class,
				new Intent(main, ServiceSearchActivity.class).putExtra("key", key)).setup().get();
		loaded(results.getWindow().getDecorView()).performItemClick(null, 1, 1);
		return details(results, screen);
	}

	private Activity publishScreen(int menu, Class<? extends Activity> screen) {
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TaxerSearchActivity search = open(choose, TaxerSearchActivity.class);
		type(search, R.id.filter_edit, ((TextView) taxpayers.getAdapter().getView(1, null, taxpayers).findViewById(R.id.tv_child_text)).getText().toString());
		ListView found = (ListView) search.findViewById(R.id.listView1);
		assertEquals(1, found.getAdapter().getCount());
		found.getAdapter().getView(0, null, found).findViewById(R.id.checkBox).performClick();
		click(search, R.id.tv_cancel);
		shadowOf(choose).receiveResult(search.getIntent(), 1, shadowOf(search).getResultIntent());
		taxpayers.getAdapter().getView(2, null, taxpayers).findViewById(R.id.checkBox).performClick();
		click(choose, R.id.main_head_right);
		shadowOf(publish).receiveResult(choose.getIntent(), 4, shadowOf(choose).getResultIntent());
		assertEquals("通知人员(2)", text(publish, R.id.et_join_num));
		// two photos, the first removed again
		addPhoto(publish);
		addPhoto(publish);
		removeFirstPhoto(publish);
		assertEquals(1, count(publish, R.id.linear_picturre));
		String content = "请于月底前完成申报" + System.nanoTime();
		type(publish, R.id.et_content, content);
		click(publish, R.id.main_head_right);
		StandIn.idleUntil(publish::isFinishing);
		assertEquals("发布成功", toast());

		// the publisher finds it, with its picture and both taxpayers unread
		Activity details = search(content, MessageDetailsActivity.class);
		assertEquals(content, text(details, R.id.tv_content));
		assertEquals("未读2人", text(details, R.id.tv_unread));
		assertEquals(1, count(details, R.id.linear_imageview));
	}

	@Test
	public void publishesAMeetingToChosenStaffWithTimePlaceAndPictures() throws Exception {
		Activity publish = publishScreen(R.id.iv_innotic, PublishMessageActivity.class);
		click(publish, R.id.et_type);
		((ListView) popup().findViewById(R.id.mylistviews)).performItemClick(null, 1, 1);
		assertEquals("会议", text(publish, R.id.et_type));
		assertEquals(View.VISIBLE, publish.findViewById(R.id.et_join_address).getVisibility());
		type(publish, R.id.et_join_title, "季度工作会");
		type(publish, R.id.et_join_address, "四楼会议室");
		click(publish, R.id.et_join_time);
		popup().findViewById(R.id.btn_datetime_sure).performClick();
		String time = text(publish, R.id.et_join_time);
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d  \\d\\d:\\d\\d"));
		chooseStaff(publish, "李华");
		assertEquals("通知人员(1)", text(publish, R.id.et_join_num));
		// three photos, the first two removed again: one goes with the meeting
		for (int i = 0; i < 3; i++) {
			addPhoto(publish);
		}
		removeFirstPhoto(publish);
		removeFirstPhoto(publish);
		String content = "请带上季度报表" + System.nanoTime();
		type(publish, R.id.et_content, content);
		click(publish, R.id.main_head_right);
		StandIn.idleUntil(publish::isFinishing);
		assertEquals("发布成功", toast());

		Activity details = search(content, MeettingDetailsActivity.class);
		assertEquals("季度工作会", text(details, R.id.tv_title));
		assertEquals("地点：四楼会议室", text(details, R.id.tv_address));
		assertEquals("时间：" + time, text(details, R.id.tv_date));
		assertEquals("未读1人", text(details, R.id.tv_unread));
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
		assertEquals("已读2人", text(meeting, R.id.tv_readed));
		assertEquals("未读1人", text(meeting, R.id.tv_unread));
		assertEquals("全部回复：1", text(meeting, R.id.tv_reply_num));
		assertEquals(1, count(meeting, R.id.linear_imageview));
		click(meeting, R.id.tv_reply);
		ReplyNoticeActivity reply = open(meeting, ReplyNoticeActivity.class);
		click(reply, R.id.btn_send);
		assertEquals("发送内容不能为空", toast());
		type(reply, R.id.et_text, "收到，准时到会");
		click(reply, R.id.btn_send);
		StandIn.idleUntil(reply::isFinishing);
		assertEquals("回复成功", toast());
		tap(tab, meetingText);
		Activity again = details(main, MeettingDetailsActivity.class);
		assertEquals("全部回复：2", text(again, R.id.tv_reply_num));
		assertEquals(2, count(again, R.id.mylistview));

		// NoticeActivity, from the search's 更多 on a notice: a notice with its pictures, one shown large
		ServiceSearchActivity results = Robolectric.buildActivity(ServiceSearchActivity.class,
				new Intent(main, ServiceSearchActivity.class).putExtra("key", "征管数据")).setup().get();
		ListView hits = loaded(results.getWindow().getDecorView());
		hits.getAdapter().getView(1, null, hits).findViewById(R.id.rl_more).performClick();
		NoticeActivity notices = open(results, NoticeActivity.class);
		tap(loaded(notices.getWindow().getDecorView()), "请于本周五前完成征管数据质量自查并上报结果。");
		Activity notice = details(notices, MessageDetailsActivity.class);
		assertEquals("已读1人", text(notice, R.id.tv_readed));
		assertEquals("未读1人", text(notice, R.id.tv_unread));
		assertEquals(2, count(notice, R.id.linear_imageview));
		((ViewGroup) notice.findViewById(R.id.linear_imageview)).getChildAt(0).performClick();
		assertTrue(shadowOf(notice).getNextStartedActivity().getStringExtra("filePath").endsWith("/ENTYPATH/files/notice/5_1.jpg"));
	}

	@Test
	public void myReleasesAndTheHistoriesShowWhatTheirCodeBuilds() throws Exception {
		click(main, R.id.iv_mine);
		Mine.activity.getView().findViewById(R.id.rl_mine_release).performClick();
		MineReleaseActivity releases = open(main, MineReleaseActivity.class);
		assertEquals("我的发布", text(releases, R.id.main_head_title));
		ListView kinds = (ListView) releases.findViewById(R.id.mylistview);
		assertEquals(2, kinds.getAdapter().getCount());

		kinds.performItemClick(null, 0, 0);
		Activity message = open(releases, MineReleaseMessageDetailsActivity.class);
		assertEquals("通知详情", text(message, R.id.main_head_title));
		assertEquals(4, count(message, R.id.mylistview));
		click(message, R.id.tv_readed);
		Activity readers = open(message, ReadedUnreadActivity.class);
		assertEquals("已读/未读列表", text(readers, R.id.main_head_title));
		assertEquals(10, count(readers, R.id.myListView));
		click(message, R.id.main_head_right);
		assertEquals("内部通知", text(open(message, PublishMessageActivity.class), R.id.main_head_title));

		kinds.performItemClick(null, 1, 1);
		Activity meeting = open(releases, MineReleaseMeettingDetailsActivity.class);
		assertEquals("会议详情", text(meeting, R.id.main_head_title));
		click(meeting, R.id.tv_unread);
		assertEquals(10, count(open(meeting, ReadedUnreadActivity.class), R.id.myListView));
		click(meeting, R.id.main_head_right);
		Activity publish = open(meeting, PublishMeettingActivity.class);
		assertEquals("发布会议", text(publish, R.id.main_head_title));
		addPhoto(publish);
		assertEquals(1, count(publish, R.id.linear_picturre));
		// its staff picker is the address book that PublishMessageActivity uses
		click(publish, R.id.iv_message_person);
		ExpandableListView staff = (ExpandableListView) open(publish, AddressbookActivity.class).findViewById(R.id.expandableListView);
		StandIn.idleUntil(() -> staff.getExpandableListAdapter() != null && staff.getExpandableListAdapter().getGroupCount() > 0);

		// the histories, as Mine's 会议历史 and 通知历史 rows start them
		Activity meetings = Robolectric.buildActivity(MeettingHistoryActivity.class, new Intent(main, MeettingHistoryActivity.class)).setup().get();
		assertEquals("会议历史", text(meetings, R.id.main_head_title));
		assertEquals(4, count(meetings, R.id.mylistview));
		Activity messages = Robolectric.buildActivity(MessageHistoryActivity.class, new Intent(main, MessageHistoryActivity.class)).setup().get();
		assertEquals("通知历史", text(messages, R.id.main_head_title));
		assertEquals(4, count(messages, R.id.mylistview));
	}

	@Test
	public void publishingRefusesWhatIsMissing() throws Exception {
		// 纳税人通知: recipients first, then the text
		Activity notice = publishScreen(R.id.iv_nsr, PublishNoticeActivity.class);
		type(notice, R.id.et_content, "内容");
		click(notice, R.id.main_head_right);
		assertEquals("请先选择要通知的人", toast());
		click(notice, R.id.iv_message_person);
		AddTaxpayerActivity choose = open(notice, AddTaxpayerActivity.class);
		ListView taxpayers = loaded(choose.getWindow().getDecorView());
		taxpayers.getAdapter().getView(1, null, taxpayers).findViewById(R.id.checkBox).performClick();
		click(choose, R.id.main_head_right);
		shadowOf(notice).receiveResult(choose.getIntent(), 4, shadowOf(choose).getResultIntent());
		type(notice, R.id.et_content, " ");
		click(notice, R.id.main_head_right);
		assertEquals("请填写通知内容", toast());

		// 内部通知: the type first; 其他 wants recipients, then the text
		Activity message = publishScreen(R.id.iv_innotic, PublishMessageActivity.class);
		click(message, R.id.main_head_right);
		assertEquals("请选择通知类型", toast());
		click(message, R.id.et_type);
		((ListView) popup().findViewById(R.id.mylistviews)).performItemClick(null, 0, 0);
		assertEquals(View.GONE, message.findViewById(R.id.et_join_address).getVisibility());
		click(message, R.id.main_head_right);
		assertEquals("请先选择要通知的人", toast());
		chooseStaff(message, "李华");
		click(message, R.id.main_head_right);
		assertEquals("请填写通知内容", toast());

		// 会议 wants the text, title, time, place and recipients, in that order
		Activity meeting = publishScreen(R.id.iv_innotic, PublishMessageActivity.class);
		click(meeting, R.id.et_type);
		((ListView) popup().findViewById(R.id.mylistviews)).performItemClick(null, 1, 1);
		String[] refusals = { "请填写通知内容", "请填写标题", "请填写时间", "请填写地点", "请先选择要通知的人" };
		int[] fields = { R.id.et_content, R.id.et_join_title, R.id.et_join_time, R.id.et_join_address };
		for (int i = 0; i < refusals.length; i++) {
			click(meeting, R.id.main_head_right);
			assertEquals(refusals[i], toast());
			if (i < fields.length) {
				type(meeting, fields[i], "2025-07-01  09:00");
			}
		}
		assertTrue(!notice.isFinishing() && !message.isFinishing() && !meeting.isFinishing());
	}
}
