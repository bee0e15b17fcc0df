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
import android.widget.LinearLayout;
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

	/** The text of the latest toast (the app's own toasts carry a custom view with a TextView last). */
	private static String toast() {
		View view = ShadowToast.getLatestToast().getView();
		if (view == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		ViewGroup group = (ViewGroup) view;
		return ((TextView) group.getChildAt(group.getChildCount() - 1)).getText().toString();
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Picks a photo from the gallery through the screen's popup and gives the crop its picture. */
	private static void addPhoto(Activity screen) throws Exception {
		screen.findViewById(R.id.iv_picture).performClick();
		popup().findViewById(R.id.user_center_user_photo_rl).performClick();
		Intent gallery = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		Uri output = crop.getParcelableExtra("output");
		new java.io.File(output.getPath()).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
	}

	/** Opens the details of a notice found by the search of the 稅務委托 tab (it starts the results with the key). */
	private Activity searchAndOpen(String key, Class<? extends Activity> details) throws Exception {
		ServiceSearchActivity results = Robolectric.buildActivity(ServiceSearchActivity.class,
				new Intent(main, ServiceSearchActivity.class).putExtra("key", key)).setup().get();
		ListView list = ((PullToRefreshListView) results.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		list.performItemClick(null, 1, 0);
		Activity screen = open(results, details);
		StandIn.idleUntil(() -> ((TextView) screen.findViewById(R.id.tv_readed)).getText().length() > 0);
		return screen;
	}

	@Test
	public void publishesANoticeToChosenTaxpayersWithItsPictures() throws Exception {
		main.findViewById(R.id.iv_circle).performClick();
		main.findViewById(R.id.iv_nsr).performClick();
		PublishNoticeActivity publish = open(main, PublishNoticeActivity.class);

		// choose one taxpayer through the search, one in the list
		publish.findViewById(R.id.iv_message_person).performClick();
		AddTaxpayerActivity choose = open(publish, AddTaxpayerActivity.class);
		ListView taxpayers = ((PullToRefreshListView) choose.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		StandIn.idleUntil(() -> taxpayers.getAdapter() != null && taxpayers.getAdapter().getCount() > 3);
		choose.findViewById(R.id.rl_search).performClick();
		idle(1000);
		TaxerSearchActivity search = open(choose, TaxerSearchActivity.class);
		TextView first = (TextView) taxpayers.getAdapter().getView(1, null, taxpayers).findViewById(R.id.tv_child_text);
		((EditText) search.findViewById(R.id.filter_edit)).setText(first.getText());
		ListView found = (ListView) search.findViewById(R.id.listView1);
		assertEquals(1, found.getAdapter().getCount());
		found.getAdapter().getView(0, null, found).findViewById(R.id.checkBox).performClick();
		search.findViewById(R.id.tv_cancel).performClick();
		shadowOf(choose).receiveResult(search.getIntent(), 1, shadowOf(search).getResultIntent());
		taxpayers.getAdapter().getView(2, null, taxpayers).findViewById(R.id.checkBox).performClick();
		choose.findViewById(R.id.main_head_right).performClick();
		assertTrue(choose.isFinishing());
		shadowOf(publish).receiveResult(choose.getIntent(), 4, shadowOf(choose).getResultIntent());
		assertEquals("通知人员(2)", ((TextView) publish.findViewById(R.id.et_join_num)).getText().toString());

		// two photos, the first removed again
		addPhoto(publish);
		addPhoto(publish);
		LinearLayout pictures = (LinearLayout) publish.findViewById(R.id.linear_picturre);
		assertEquals(2, pictures.getChildCount());
		pictures.getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(1, pictures.getChildCount());

		String content = "请于月底前完成申报" + System.nanoTime();
		((EditText) publish.findViewById(R.id.et_content)).setText(content);
		publish.findViewById(R.id.main_head_right).performClick();
		StandIn.idleUntil(publish::isFinishing);
		assertEquals("发布成功", toast());

		// the publisher finds it, with its picture and both taxpayers unread
		Activity details = searchAndOpen(content, MessageDetailsActivity.class);
		assertEquals(content, ((TextView) details.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("未读2人", ((TextView) details.findViewById(R.id.tv_unread)).getText().toString());
		assertEquals(1, ((ViewGroup) details.findViewById(R.id.linear_imageview)).getChildCount());
	}

	@Test
	public void publishesAMeetingToChosenStaffWithTimePlaceAndPictures() throws Exception {
		main.findViewById(R.id.iv_circle).performClick();
		main.findViewById(R.id.iv_innotic).performClick();
		PublishMessageActivity publish = open(main, PublishMessageActivity.class);
		publish.findViewById(R.id.et_type).performClick();
		ListView types = (ListView) popup().findViewById(R.id.mylistviews);
		types.performItemClick(null, 1, 1);
		assertEquals("会议", ((TextView) publish.findViewById(R.id.et_type)).getText().toString());
		assertEquals(View.VISIBLE, publish.findViewById(R.id.et_join_address).getVisibility());
		((EditText) publish.findViewById(R.id.et_join_title)).setText("季度工作会");
		((EditText) publish.findViewById(R.id.et_join_address)).setText("四楼会议室");
		publish.findViewById(R.id.et_join_time).performClick();
		popup().findViewById(R.id.btn_datetime_sure).performClick();
		String time = ((TextView) publish.findViewById(R.id.et_join_time)).getText().toString();
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d  \\d\\d:\\d\\d"));

		// staff chosen in the address book (tag "0")
		publish.findViewById(R.id.iv_message_person).performClick();
		AddressbookActivity book = open(publish, AddressbookActivity.class);
		assertEquals("0", book.getIntent().getStringExtra("tag"));
		ExpandableListView staff = (ExpandableListView) book.findViewById(R.id.expandableListView);
		StandIn.idleUntil(() -> staff.getExpandableListAdapter() != null && staff.getExpandableListAdapter().getGroupCount() > 0);
		for (int i = 0; i < staff.getExpandableListAdapter().getChildrenCount(0); i++) {
			View row = staff.getExpandableListAdapter().getChildView(0, i, false, null, staff);
			if (((TextView) row.findViewById(R.id.tv_child_text)).getText().toString().equals("李华")) {
				row.findViewById(R.id.checkBox1).performClick();
			}
		}
		assertEquals("完成(1)", ((TextView) book.findViewById(R.id.main_head_right)).getText().toString());
		book.findViewById(R.id.main_head_right).performClick();
		shadowOf(publish).receiveResult(book.getIntent(), 4, shadowOf(book).getResultIntent());
		assertEquals("通知人员(1)", ((TextView) publish.findViewById(R.id.et_join_num)).getText().toString());

		// three photos, the first two removed again: one goes with the meeting
		addPhoto(publish);
		addPhoto(publish);
		addPhoto(publish);
		LinearLayout pictures = (LinearLayout) publish.findViewById(R.id.linear_picturre);
		for (int i = 0; i < 2; i++) {
			pictures.getChildAt(0).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle(0);
		}
		String content = "请带上季度报表" + System.nanoTime();
		((EditText) publish.findViewById(R.id.et_content)).setText(content);
		publish.findViewById(R.id.main_head_right).performClick();
		StandIn.idleUntil(publish::isFinishing);
		assertEquals("发布成功", toast());

		Activity details = searchAndOpen(content, MeettingDetailsActivity.class);
		assertEquals("季度工作会", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("地点：四楼会议室", ((TextView) details.findViewById(R.id.tv_address)).getText().toString());
		assertEquals("时间：" + time, ((TextView) details.findViewById(R.id.tv_date)).getText().toString());
		assertEquals("未读1人", ((TextView) details.findViewById(R.id.tv_unread)).getText().toString());
		assertEquals(1, ((ViewGroup) details.findViewById(R.id.linear_imageview)).getChildCount());
	}

	/** Taps the row of the list that shows the text (the list has a header row). */
	private static void tap(ListView list, String content) {
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) row.findViewById(R.id.tv_content);
			if (text != null && text.getText().toString().equals(content)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + content);
	}

	@Test
	public void readsNoticesAndMeetingsAndAnswersThem() throws Exception {
		// the 通知 tab: a meeting, its counts and picture, a reply that shows when it is opened again
		main.findViewById(R.id.iv_notice).performClick();
		ListView tab = ((PullToRefreshListView) Notice.notice.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		StandIn.idleUntil(() -> tab.getAdapter() != null && tab.getAdapter().getCount() > 2);
		tap(tab, "请各科室负责人准时参加，汇报本月纳税服务工作情况。");
		MeettingDetailsActivity meeting = open(main, MeettingDetailsActivity.class);
		StandIn.idleUntil(() -> ((TextView) meeting.findViewById(R.id.tv_readed)).getText().length() > 0);
		assertEquals("地点：市局三楼会议室", ((TextView) meeting.findViewById(R.id.tv_address)).getText().toString());
		assertEquals("已读2人", ((TextView) meeting.findViewById(R.id.tv_readed)).getText().toString());
		assertEquals("未读1人", ((TextView) meeting.findViewById(R.id.tv_unread)).getText().toString());
		assertEquals("全部回复：1", ((TextView) meeting.findViewById(R.id.tv_reply_num)).getText().toString());
		assertEquals(1, ((ViewGroup) meeting.findViewById(R.id.linear_imageview)).getChildCount());
		meeting.findViewById(R.id.tv_reply).performClick();
		ReplyNoticeActivity reply = open(meeting, ReplyNoticeActivity.class);
		reply.findViewById(R.id.btn_send).performClick();
		assertEquals("发送内容不能为空", toast());
		((EditText) reply.findViewById(R.id.et_text)).setText("收到，准时到会");
		reply.findViewById(R.id.btn_send).performClick();
		StandIn.idleUntil(reply::isFinishing);
		assertEquals("回复成功", toast());
		tap(tab, "请各科室负责人准时参加，汇报本月纳税服务工作情况。");
		MeettingDetailsActivity again = open(main, MeettingDetailsActivity.class);
		StandIn.idleUntil(() -> ((TextView) again.findViewById(R.id.tv_readed)).getText().length() > 0);
		assertEquals("全部回复：2", ((TextView) again.findViewById(R.id.tv_reply_num)).getText().toString());
		ListView replies = (ListView) again.findViewById(R.id.mylistview);
		assertEquals(2, replies.getAdapter().getCount());

		// NoticeActivity, from the search's 更多 on a notice: a notice with its pictures, one shown large
		ServiceSearchActivity results = Robolectric.buildActivity(ServiceSearchActivity.class,
				new Intent(main, ServiceSearchActivity.class).putExtra("key", "征管数据")).setup().get();
		ListView hits = ((PullToRefreshListView) results.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		StandIn.idleUntil(() -> hits.getAdapter() != null && hits.getAdapter().getCount() > 1);
		hits.getAdapter().getView(1, null, hits).findViewById(R.id.rl_more).performClick();
		NoticeActivity notices = open(results, NoticeActivity.class);
		ListView list = ((PullToRefreshListView) notices.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		tap(list, "请于本周五前完成征管数据质量自查并上报结果。");
		MessageDetailsActivity notice = open(notices, MessageDetailsActivity.class);
		StandIn.idleUntil(() -> ((TextView) notice.findViewById(R.id.tv_readed)).getText().length() > 0);
		assertEquals("已读1人", ((TextView) notice.findViewById(R.id.tv_readed)).getText().toString());
		assertEquals("未读1人", ((TextView) notice.findViewById(R.id.tv_unread)).getText().toString());
		ViewGroup pictures = (ViewGroup) notice.findViewById(R.id.linear_imageview);
		assertEquals(2, pictures.getChildCount());
		pictures.getChildAt(0).performClick();
		assertTrue(shadowOf(notice).getNextStartedActivity().getStringExtra("filePath").endsWith("/ENTYPATH/files/notice/5_1.jpg"));
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.main_head_title)).getText().toString();
	}

	private static int rows(Activity screen, int list) {
		return ((ListView) screen.findViewById(list)).getAdapter().getCount();
	}

	@Test
	public void myReleasesAndTheHistoriesShowWhatTheirCodeBuilds() throws Exception {
		main.findViewById(R.id.iv_mine).performClick();
		Mine.activity.getView().findViewById(R.id.rl_mine_release).performClick();
		MineReleaseActivity releases = open(main, MineReleaseActivity.class);
		assertEquals("我的发布", title(releases));
		ListView kinds = (ListView) releases.findViewById(R.id.mylistview);
		assertEquals(2, kinds.getAdapter().getCount());

		kinds.performItemClick(null, 0, 0);
		MineReleaseMessageDetailsActivity message = open(releases, MineReleaseMessageDetailsActivity.class);
		assertEquals("通知详情", title(message));
		assertEquals(4, rows(message, R.id.mylistview));
		message.findViewById(R.id.tv_readed).performClick();
		ReadedUnreadActivity readers = open(message, ReadedUnreadActivity.class);
		assertEquals("已读/未读列表", title(readers));
		assertEquals(10, rows(readers, R.id.myListView));
		message.findViewById(R.id.main_head_right).performClick();
		assertEquals("内部通知", title(open(message, PublishMessageActivity.class)));

		kinds.performItemClick(null, 1, 1);
		MineReleaseMeettingDetailsActivity meeting = open(releases, MineReleaseMeettingDetailsActivity.class);
		assertEquals("会议详情", title(meeting));
		meeting.findViewById(R.id.tv_unread).performClick();
		assertEquals(10, rows(open(meeting, ReadedUnreadActivity.class), R.id.myListView));
		meeting.findViewById(R.id.main_head_right).performClick();
		PublishMeettingActivity publish = open(meeting, PublishMeettingActivity.class);
		assertEquals("发布会议", title(publish));
		addPhoto(publish);
		assertEquals(1, ((ViewGroup) publish.findViewById(R.id.linear_picturre)).getChildCount());
		// the staff to notify come from the address book, as PublishMessageActivity chooses them
		publish.findViewById(R.id.iv_message_person).performClick();
		AddressbookActivity book = open(publish, AddressbookActivity.class);
		ExpandableListView staff = (ExpandableListView) book.findViewById(R.id.expandableListView);
		StandIn.idleUntil(() -> staff.getExpandableListAdapter() != null && staff.getExpandableListAdapter().getGroupCount() > 0);

		// the histories, as Mine's 会议历史 and 通知历史 rows start them
		MeettingHistoryActivity meetings = Robolectric.buildActivity(MeettingHistoryActivity.class, new Intent(main, MeettingHistoryActivity.class)).setup().get();
		assertEquals("会议历史", title(meetings));
		assertEquals(4, rows(meetings, R.id.mylistview));
		MessageHistoryActivity messages = Robolectric.buildActivity(MessageHistoryActivity.class, new Intent(main, MessageHistoryActivity.class)).setup().get();
		assertEquals("通知历史", title(messages));
		assertEquals(4, rows(messages, R.id.mylistview));
	}
}
