package com.sellaza.taxapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.StandIn;
import com.sellaza.taxapp.bean.ApprovalBean;
import com.sellaza.taxapp.bean.ChatMsg;
import com.sellaza.taxapp.bean.ConsultBean;
import com.sellaza.taxapp.fragment.Commission;
import com.sellaza.taxapp.service.ReplyPollingService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: the home dashboard, search, the quick-publish menu, consultations and approvals. */
@RunWith(RobolectricTestRunner.class)
public class WorkJobsTest {

	private static ActivityController<MainActivity> mainScreen;

	/** Logs in and opens the main screen on its home tab, once its four rows have come from the server. */
	private static MainActivity home(String phone) throws Exception {
		StandIn.start();
		mainScreen = Robolectric.buildActivity(MainActivity.class, StandIn.logIn(phone, "123456")).setup();
		MainActivity main = mainScreen.get();
		StandIn.idleUntil(() -> Commission.commission != null && Commission.commission.getActivity() == main
				&& row(rows(main), 1, R.id.tv_content).length() > 0);
		return main;
	}

	private static ListView rows(MainActivity main) {
		return (ListView) Commission.commission.getView().findViewById(R.id.pull_refresh_list);
	}

	private static String row(ListView list, int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	private static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static String toast() {
		View v = ShadowToast.getLatestToast().getView();
		while (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			v = g.getChildAt(g.getChildCount() - 1);
		}
		return v == null ? ShadowToast.getTextOfLatestToast() : ((TextView) v).getText().toString();
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** Taps each row of a queue and collects what the rows open, once the list has answered and differs from before. */
	private static List<String> opened(Activity a, Function<Intent, String> id, List<String> before) throws Exception {
		ListView rows = list(a);
		List<String> ids = new ArrayList<String>();
		StandIn.idleUntil(() -> {
			ids.clear();
			for (int p = rows.getHeaderViewsCount(); p < rows.getCount() - rows.getFooterViewsCount(); p++) {
				rows.performItemClick(null, p, 0);
				ids.add(id.apply(started(a)));
			}
			return !ids.isEmpty() && !ids.equals(before);
		});
		return ids;
	}

	private static String consult(Intent chat) {
		return ((ConsultBean) chat.getSerializableExtra("bean")).getConsult_id();
	}

	private static String audit(Intent detail) {
		return ((ApprovalBean) detail.getSerializableExtra("bean")).getAudit_id();
	}

	/** A finger drags the list up from its end and lets go. */
	private static void pullUp(PullToRefreshListView pages) {
		ListView inner = pages.getRefreshableView();
		while (inner.canScrollList(1)) {
			inner.scrollListBy(100);
		}
		int y = pages.getHeight() - 10;
		pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int d = 10; d < pages.getHeight(); d += 10) {
			pages.dispatchTouchEvent(MotionEvent.obtain(0, d, MotionEvent.ACTION_MOVE, 10, y - d, 0));
		}
		pages.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** A private field, where the test stands in for the microphone. */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** One tick of the alarm that ChatOnlineActivity sets: the polling service runs with the intent it holds. */
	private static void poll(Activity chat) {
		AlarmManager alarms = (AlarmManager) chat.getSystemService(Context.ALARM_SERVICE);
		Intent tick = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
		Robolectric.buildService(ReplyPollingService.class, tick).create().startCommand(0, 1);
	}

	@Test
	public void theHomeRowsShowTheServersCountsAndOpenTheirQueues() throws Exception {
		MainActivity main = home("13800000001");
		ListView rows = rows(main);
		assertEquals("审批", row(rows, 1, R.id.tv_label));
		assertNotEquals("0", row(rows, 1, R.id.tv_unread));
		assertTrue(row(rows, 1, R.id.tv_content).contains("："));
		Class<?>[] queues = { ConsultationActivity.class, ApprovalActivity.class, ComplaintActivity.class, ComplaintActivity.class };
		for (int i = 0; i < 4; i++) {
			rows.performItemClick(null, i, 0);
			Intent queue = started(main);
			assertEquals(queues[i].getName(), queue.getComponent().getClassName());
			assertEquals(String.valueOf(i), queue.getStringExtra("type"));
		}
		// back from a queue, the home tab still shows the counts and grants
		mainScreen.pause().resume();
		assertTrue(row(rows, 3, R.id.tv_content).length() > 0);
		rows.performItemClick(null, 3, 0);
		assertEquals(ComplaintActivity.class.getName(), started(main).getComponent().getClassName());
	}

	@Test
	public void aHomeRowWithoutTheGrantOffersToApply() throws Exception {
		MainActivity main = home("13800000003");
		ListView rows = rows(main);
		rows.performItemClick(null, 1, 0);
		assertEquals(ApprovalActivity.class.getName(), started(main).getComponent().getClassName());
		rows.performItemClick(null, 2, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("暂无权限", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SetJurisdictionActivity.class.getName(), started(main).getComponent().getClassName());
	}

	@Test
	public void theSearchBoxFindsWorkItemsThatOpenTheirDetailOrList() throws Exception {
		MainActivity main = home("13800000001");
		EditText box = (EditText) Commission.commission.getView().findViewById(R.id.et_search);
		// the user has typed in the box (Robolectric keeps the focused view apart)
		shadowOf(main).setCurrentFocus(box);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请填写搜索内容", toast());
		assertEquals(null, started(main));
		box.setText("发票");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent search = started(main);
		assertEquals("发票", search.getStringExtra("key"));
		ServiceSearchActivity results = Robolectric.buildActivity(ServiceSearchActivity.class, search).setup().get();
		ListView hits = list(results);
		StandIn.idleUntil(() -> hits.getAdapter() != null && hits.getAdapter().getCount() > 2);
		// the approval hit opens its detail, its "more" opens the approval list with the key
		int at = 1;
		while (!"2".equals(((com.sellaza.taxapp.bean.ObjBean) hits.getAdapter().getItem(at)).getType())) {
			at++;
		}
		hits.performItemClick(null, at, 0);
		assertEquals(ApprovalDetailActivity.class.getName(), started(results).getComponent().getClassName());
		hits.getAdapter().getView(at, null, hits).findViewById(R.id.rl_more).performClick();
		Intent more = started(results);
		assertEquals(ApprovalActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("发票", more.getStringExtra("key"));
	}

	@Test
	public void theCentrePlusMenuOpensBothPublishScreens() throws Exception {
		MainActivity main = home("13800000001");
		main.findViewById(R.id.iv_circle).performClick();
		assertTrue(main.areMenusShowing);
		main.findViewById(R.id.iv_nsr).performClick();
		assertEquals(PublishNoticeActivity.class.getName(), started(main).getComponent().getClassName());
		main.findViewById(R.id.iv_innotic).performClick();
		assertEquals(PublishMessageActivity.class.getName(), started(main).getComponent().getClassName());
	}

	@Test
	public void aConsultationIsAnsweredWithTextPictureAndVoiceThenEnded() throws Exception {
		MainActivity main = home("13800000001");
		rows(main).performItemClick(null, 0, 0);
		ConsultationActivity queue = Robolectric.buildActivity(ConsultationActivity.class, started(main)).setup().get();
		List<String> waiting = opened(queue, WorkJobsTest::consult, null);
		queue.findViewById(R.id.rl_old).performClick();
		List<String> answered = opened(queue, WorkJobsTest::consult, waiting);
		assertTrue(answered.stream().noneMatch(waiting::contains));
		queue.findViewById(R.id.rl_new).performClick();
		opened(queue, WorkJobsTest::consult, answered);
		list(queue).performItemClick(null, 1, 0);
		ChatOnlineActivity chat = Robolectric.buildActivity(ChatOnlineActivity.class, started(queue)).setup().get();
		ListView talk = (ListView) chat.findViewById(R.id.echat_listview);
		poll(chat);
		StandIn.idleUntil(() -> talk.getCount() > 0);
		// text
		EditText input = (EditText) chat.findViewById(R.id.input);
		input.setText("请携带身份证到大厅办理。");
		chat.findViewById(R.id.send_message).performClick();
		StandIn.idleUntil(() -> input.length() == 0);
		// a picture from the gallery
		chat.findViewById(R.id.send_message).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.user_center_user_photo_rl).performClick();
		Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File photo = new File(chat.getCacheDir(), "invoice.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		StandIn.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// a voice message: hold to talk, the recorder stand-in writes the file, let go
		chat.findViewById(R.id.voice_send_btn).performClick();
		View talkButton = chat.findViewById(R.id.voice_input);
		talkButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Object recorder = field(chat, "mp3Recorder");
		Files.write(((File) field(recorder, "file")).toPath(), new byte[] { 1, 2, 3 });
		talkButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		// the new messages come back through the polling service, as the staff's own (right-hand) rows
		int before = talk.getCount();
		poll(chat);
		StandIn.idleUntil(() -> talk.getCount() == before + 3);
		ChatMsg text = (ChatMsg) talk.getItemAtPosition(before), picture = (ChatMsg) talk.getItemAtPosition(before + 1),
				voice = (ChatMsg) talk.getItemAtPosition(before + 2);
		assertEquals("请携带身份证到大厅办理。", text.getContent());
		assertEquals("2", picture.getType());
		assertEquals("3", voice.getType());
		assertEquals("1''", voice.getVoiceTime());
		assertFalse(text.isComMeg() || picture.isComMeg() || voice.isComMeg());
		// 结束 ends it: it leaves the open queues
		chat.findViewById(R.id.tv_right).performClick();
		StandIn.idleUntil(chat::isFinishing);
	}

	@Test
	public void pastConsultationsOpenTheirWholeHistoryPageByPage() throws Exception {
		MainActivity main = home("13800000001");
		rows(main).performItemClick(null, 0, 0);
		ConsultationActivity queue = Robolectric.buildActivity(ConsultationActivity.class, started(main)).setup().get();
		queue.findViewById(R.id.tv_right).performClick();
		// a bare intent, as Mine's record row (relative4) starts it too
		Intent record = started(queue);
		assertEquals(null, record.getExtras());
		ConsultationHistrotyActivity past = Robolectric.buildActivity(ConsultationHistrotyActivity.class, record).setup().get();
		List<String> unanswered = opened(past, WorkJobsTest::consult, null);
		past.findViewById(R.id.rl_old).performClick();
		assertTrue(opened(past, WorkJobsTest::consult, unanswered).contains("5"));
		ListView rows = list(past);
		Intent chat = null;
		for (int p = 1; chat == null || !consult(chat).equals("5"); p++) {
			rows.performItemClick(null, p, 0);
			chat = started(past);
		}
		ChatHistoryActivity history = Robolectric.buildActivity(ChatHistoryActivity.class, chat).setup().get();
		PullToRefreshListView pages = (PullToRefreshListView) history.findViewById(R.id.pull_refresh_list);
		StandIn.idleUntil(() -> history.actualListView.getAdapter().getCount() == 10 + 2);
		// it asks as the logged-in user (the stand-in does not check tokens)
		assertEquals("1001", field(history, "userId"));
		// pulling up loads the last two of its twelve messages, then there is no more
		pullUp(pages);
		StandIn.idleUntil(() -> history.actualListView.getAdapter().getCount() == 12 + 2);
		pullUp(pages);
		StandIn.idleUntil(() -> history.getString(R.string.no_return_data).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void approvingOrRejectingMovesAnApplicationToItsTab() throws Exception {
		MainActivity main = home("13800000001");
		rows(main).performItemClick(null, 1, 0);
		ActivityController<ApprovalActivity> control = Robolectric.buildActivity(ApprovalActivity.class, started(main)).setup();
		ApprovalActivity queue = control.get();
		List<String> pending = opened(queue, WorkJobsTest::audit, null);
		int[] tabs = { R.id.rl_title2, R.id.rl_title3 };
		int[] buttons = { R.id.tv_btyes, R.id.tv_btno };
		for (int k = 0; k < 2; k++) {
			list(queue).performItemClick(null, 1, 0);
			Intent open = started(queue);
			ApprovalDetailActivity detail = Robolectric.buildActivity(ApprovalDetailActivity.class, open).setup().get();
			StandIn.idleUntil(() -> ((TextView) detail.findViewById(R.id.tv_name)).length() > 0);
			detail.findViewById(buttons[k]).performClick();
			StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null && "提交成功".equals(toast()));
			assertEquals(View.GONE, detail.findViewById(R.id.rl_bottom).getVisibility());
			// back on the list: gone from the pending tab, found under its decision
			control.pause().resume();
			List<String> still = opened(queue, WorkJobsTest::audit, pending);
			assertFalse(still.contains(audit(open)));
			queue.findViewById(tabs[k]).performClick();
			assertTrue(opened(queue, WorkJobsTest::audit, still).contains(audit(open)));
			queue.findViewById(R.id.rl_title1).performClick();
			pending = opened(queue, WorkJobsTest::audit, null);
			ShadowToast.reset();
		}
	}
}
