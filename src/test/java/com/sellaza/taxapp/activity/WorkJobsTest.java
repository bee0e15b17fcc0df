/*
 * Robolectric tests of the staff work reached from the home tab: the Commission rows and their
 * queues, the missing-permission dialog, search and its results, the centre publish menu,
 * answering and ending a consultation, the paged history, approving and rejecting, failed pulls,
 * reassigning a complaint, and message layout and voice playback. Most tests log in through home,
 * which keeps the MainActivity controller in the static mainScreen so that a test can pause and
 * resume it; the other tests call StandIn.start, log in and build one screen directly. The helpers
 * read rows through the adapter, collect the ids that list rows open, drag a pull-to-refresh list
 * with touch events, and run one tick of the reply polling service by hand.
 */
package com.sellaza.taxapp.activity;

import static com.sellaza.taxapp.StandIn.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.StandIn;
import com.sellaza.taxapp.bean.ApprovalBean;
import com.sellaza.taxapp.bean.ChatMsg;
import com.sellaza.taxapp.bean.ComplainBean;
import com.sellaza.taxapp.bean.ConsultBean;
import com.sellaza.taxapp.bean.ObjBean;
import com.sellaza.taxapp.fragment.Commission;
import com.sellaza.taxapp.service.ReplyPollingService;
import com.sellaza.taxapp.util.Date_Time;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: the home dashboard, search, the quick-publish menu, consultations and approvals. */
@RunWith(RobolectricTestRunner.class)
public class WorkJobsTest {

	/**
	 * Set by home; tests pause and resume it to bring the home tab back, as on a return from a
	 * queue.
	 */
	private static ActivityController<MainActivity> mainScreen;

	/** Logs in; the main screen once its home rows have come from the server. */
	private static MainActivity home(String phone) throws Exception {
		StandIn.start();
		mainScreen = Robolectric.buildActivity(MainActivity.class, StandIn.logIn(phone, "123456")).setup();
		MainActivity main = mainScreen.get();
		// The static Commission.commission must belong to this very activity, not one left from an
		// earlier build, and row 1's content text must be filled before the home rows count as
		// loaded.
		StandIn.idleUntil(() -> Commission.commission != null && Commission.commission.getActivity() == main
				&& text(at(rows(), 1), R.id.tv_content).length() > 0);
		return main;
	}

	private static ListView rows() {
		return (ListView) Commission.commission.getView().findViewById(R.id.pull_refresh_list);
	}

	private static Intent started(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next one; it
		// returns null when nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The last started screen, checked. */
	private static Intent opens(Activity a, Class<?> screen) {
		Intent next = started(a);
		// The check uses the component's class name, so an intent with no component would throw a
		// NullPointerException here.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static View at(ListView list, int i) {
		// A null convertView builds a fresh row, so positions that are off screen work too.
		return list.getAdapter().getView(i, null, list);
	}

	private static <T extends Activity> T run(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** The ids that the rows of a list open, once it has answered and differs from before. */
	private static List<String> opened(Activity a, List<String> before) throws Exception {
		ListView rows = list(a);
		List<String> ids = new ArrayList<String>();
		// The whole pass starts again with ids cleared each time the condition is checked, so a
		// list that is still loading or still shows the old tab is read again; with before null,
		// any non-empty result ends the wait.
		StandIn.idleUntil(() -> {
			ids.clear();
			// Positions skip the header views at the start and the footer views at the end, so
			// only item rows are clicked, and each started intent is read at once.
			for (int p = rows.getHeaderViewsCount(); p < rows.getCount() - rows.getFooterViewsCount(); p++) {
				rows.performItemClick(null, p, 0);
				ids.add(id(started(a)));
			}
			return !ids.isEmpty() && !ids.equals(before);
		});
		return ids;
	}

	/** The consultation or application that a row opens. */
	private static String id(Intent open) {
		Object bean = open.getSerializableExtra("bean");
		// Any bean that is not a ConsultBean is cast to ApprovalBean, so a third type would throw
		// ClassCastException.
		return bean instanceof ConsultBean ? ((ConsultBean) bean).getConsult_id() : ((ApprovalBean) bean).getAudit_id();
	}

	/** A finger drags the list up from its end (or down from its top) and lets go. */
	private static void pull(PullToRefreshListView pages, boolean up) {
		// d is the direction. Pulling up scrolls to the end and drags upward from 10 pixels above
		// the bottom; pulling down scrolls to the top and drags downward from y 10. With a height
		// of 500 pulling up, y starts at 490, and 100 moves of 10 take it to -510.
		int d = up ? 1 : -1, h = pages.getHeight(), y = up ? h - 10 : 10;
		// Scrolling to the very edge first makes the drag below a pull of the refresh list and not
		// a scroll of its items.
		while (pages.getRefreshableView().canScrollList(d)) {
			pages.getRefreshableView().scrollListBy(100 * d);
		}
		pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		// h / 5 moves of 10 pixels drag twice the list's height.
		for (int i = 0; i < h / 5; i++) {
			pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y -= 10 * d, 0));
		}
		pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** A pull while the server cannot be reached: it ends with the network tip and the spinner stopped. */
	private static void pullOffline(PullToRefreshListView pages, boolean up) throws Exception {
		// The old proxy port is kept and set again at the end, so later requests reach the server
		// again.
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 gets a free port from the OS, and closing the socket leaves nothing
		// listening there, so connections through that proxy port fail.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		ShadowToast.reset();
		pull(pages, up);
		// The pull must have started a refresh; the wait then ends only when a toast has shown and
		// the spinner has stopped.
		assertTrue(pages.isRefreshing());
		StandIn.idleUntil(() -> toast() != null && !pages.isRefreshing());
		System.setProperty("http.proxyPort", port);
	}

	private static int items(ListView rows) {
		// Item rows only: for 14 items plus one header and one footer, 16 - 1 - 1 = 14.
		return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	/** A private field (the test stands in for the microphone). */
	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses, and throws
		// NoSuchFieldException when the field is missing.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** One tick of ChatOnlineActivity's alarm: the polling service runs with its intent. */
	private static void poll(Activity chat) {
		AlarmManager alarms = (AlarmManager) chat.getSystemService(Context.ALARM_SERVICE);
		// The next scheduled alarm's PendingIntent holds the service intent, which is replayed
		// into ReplyPollingService by hand because Robolectric does not fire alarms; peeking
		// leaves the alarm in place, so poll can run again.
		Intent tick = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
		Robolectric.buildService(ReplyPollingService.class, tick).create().startCommand(0, 1);
	}

	@Test
	public void theHomeRowsShowTheServersCountsAndOpenTheirQueues() throws Exception {
		MainActivity main = home("13800000001");
		ListView rows = rows();
		// Row 1 is the approvals row: its unread count must not be 0, and its content must hold a
		// full-width colon.
		assertEquals("审批", text(at(rows, 1), R.id.tv_label));
		assertFalse("0".equals(text(at(rows, 1), R.id.tv_unread)));
		assertTrue(text(at(rows, 1), R.id.tv_content).contains("："));
		// Positions 0 to 3 open these screens, and each passes its own position as the type extra;
		// rows 2 and 3 both open ComplaintActivity and differ only by type.
		Class<?>[] queues = { ConsultationActivity.class, ApprovalActivity.class, ComplaintActivity.class, ComplaintActivity.class };
		for (int i = 0; i < 4; i++) {
			rows.performItemClick(null, i, 0);
			assertEquals(String.valueOf(i), opens(main, queues[i]).getStringExtra("type"));
		}
		// back from a queue, the home tab still shows the counts and grants
		mainScreen.pause().resume();
		// After the resume, the test waits for row 3's text so that the click reaches a loaded
		// row.
		StandIn.idleUntil(() -> text(at(rows, 3), R.id.tv_content).length() > 0);
		rows.performItemClick(null, 3, 0);
		opens(main, ComplaintActivity.class);
	}

	@Test
	public void aHomeRowWithoutTheGrantOffersToApply() throws Exception {
		// This account may open approvals (row 1) but not row 2, which shows a dialog in place of
		// a screen.
		MainActivity main = home("13800000003");
		rows().performItemClick(null, 1, 0);
		opens(main, ApprovalActivity.class);
		rows().performItemClick(null, 2, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("暂无权限", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work the button left queued before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		opens(main, SetJurisdictionActivity.class);
	}

	@Test
	public void theSearchBoxFindsWorkItemsThatOpenTheirDetailOrList() throws Exception {
		MainActivity main = home("13800000001");
		EditText box = (EditText) Commission.commission.getView().findViewById(R.id.et_search);
		// the user has typed in the box (Robolectric keeps the focused view apart)
		shadowOf(main).setCurrentFocus(box);
		// A search with an empty box must show the toast and start nothing.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请填写搜索内容", toast());
		assertEquals(null, started(main));
		box.setText("发票");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ServiceSearchActivity results = run(ServiceSearchActivity.class, opens(main, ServiceSearchActivity.class));
		ListView hits = list(results);
		StandIn.idleUntil(() -> hits.getAdapter() != null && hits.getAdapter().getCount() > 2);
		// the approval hit opens its detail, its "more" opens the approval list with the key
		int at = hit(hits, "2");
		hits.performItemClick(null, at, 0);
		opens(results, ApprovalDetailActivity.class);
		// at builds a fresh row so that its rl_more button can be clicked.
		at(hits, at).findViewById(R.id.rl_more).performClick();
		assertEquals("发票", opens(results, ApprovalActivity.class).getStringExtra("key"));
		// a consultation hit shows that consultation's messages; its "more" lists only the matching ones
		hits.performItemClick(null, hit(hits, "1"), 0);
		ChatHistoryActivity talk = StandIn.next(results, ChatHistoryActivity.class);
		// More than two rows means at least one message after the header; position 1 is the first
		// one, and it must mention the key.
		StandIn.idleUntil(() -> talk.actualListView.getCount() > 2);
		assertTrue(((ChatMsg) talk.actualListView.getItemAtPosition(1)).getContent().contains("发票"));
		at(hits, hit(hits, "1")).findViewById(R.id.rl_more).performClick();
		// The consultation list opened by more is filtered by the key, so only consultation 1 is
		// left.
		assertEquals(List.of("1"), opened(StandIn.next(results, ConsultationActivity.class), null));
		// a feedback and a complaint hit show their text, category and time
		for (String type : new String[] { "3", "4" }) {
			// Types 3 and 4 both open FeedbackDetailsActivity; the three texts put together must
			// equal the bean's content, category name and friendly time in that order.
			ObjBean found = (ObjBean) hits.getAdapter().getItem(at = hit(hits, type));
			hits.performItemClick(null, at, 0);
			View detail = StandIn.next(results, FeedbackDetailsActivity.class).findViewById(android.R.id.content);
			assertEquals(found.getContent() + found.getCate_name() + Date_Time.friendlytime(found.getSub_time()),
					text(detail, R.id.tv_content) + text(detail, R.id.tv_taxName) + text(detail, R.id.tv_time));
		}
		// a new search's consultations: none of them answered, so 已回复 shows none
		((EditText) results.findViewById(R.id.filter_edit)).setText("丢失");
		// tv_cancel runs the new search from filter_edit; the wait ends when tv_cancel reads 取消
		// again.
		results.findViewById(R.id.tv_cancel).performClick();
		StandIn.idleUntil(() -> "取消".equals(text(results.getWindow().getDecorView(), R.id.tv_cancel)));
		at(hits, hit(hits, "1")).findViewById(R.id.rl_more).performClick();
		ConsultationActivity consultations = StandIn.next(results, ConsultationActivity.class);
		assertEquals(List.of("1"), opened(consultations, null));
		// rl_old is the other tab; for this search it must end with no item rows.
		consultations.findViewById(R.id.rl_old).performClick();
		StandIn.idleUntil(() -> empty(list(consultations)));
		// a search that finds nothing says so and shows no hits
		((EditText) results.findViewById(R.id.filter_edit)).setText("无此内容");
		results.findViewById(R.id.tv_cancel).performClick();
		// The wait needs both the toast and a hit list that holds only its header and footer.
		StandIn.idleUntil(() -> "没有搜索到相关的内容".equals(toast()) && empty(hits));
	}

	private static boolean empty(ListView rows) {
		// True when only header and footer views are left.
		return rows.getCount() == rows.getHeaderViewsCount() + rows.getFooterViewsCount();
	}

	/** The row of the first search hit of a type. */
	private static int hit(ListView hits, String type) {
		// Starts at 1 to skip the header; with no hit of that type the loop runs past the end, and
		// the adapter throws.
		int at = 1;
		while (!type.equals(((ObjBean) hits.getAdapter().getItem(at)).getType())) {
			at++;
		}
		return at;
	}

	@Test
	public void theCentrePlusMenuOpensBothPublishScreens() throws Exception {
		MainActivity main = home("13800000001");
		// iv_circle sets areMenusShowing; the two menu icons then start the two publish screens.
		main.findViewById(R.id.iv_circle).performClick();
		assertTrue(main.areMenusShowing);
		main.findViewById(R.id.iv_nsr).performClick();
		opens(main, PublishNoticeActivity.class);
		main.findViewById(R.id.iv_innotic).performClick();
		opens(main, PublishMessageActivity.class);
	}

	@Test
	public void aConsultationIsAnsweredWithTextPictureAndVoiceThenEnded() throws Exception {
		MainActivity main = home("13800000001");
		rows().performItemClick(null, 0, 0);
		ConsultationActivity queue = run(ConsultationActivity.class, started(main));
		// waiting holds the first tab's ids; after rl_old, the other tab must list none of them.
		List<String> waiting = opened(queue, null);
		queue.findViewById(R.id.rl_old).performClick();
		assertTrue(opened(queue, waiting).stream().noneMatch(waiting::contains));
		// Position 1 is the first item of the replied tab, and it opens the live chat.
		list(queue).performItemClick(null, 1, 0);
		ChatOnlineActivity chat = run(ChatOnlineActivity.class, started(queue));
		ListView talk = (ListView) chat.findViewById(R.id.echat_listview);
		// The chat fills only through the polling service, so one tick runs before the test waits
		// for rows.
		poll(chat);
		StandIn.idleUntil(() -> talk.getCount() > 0);
		EditText input = (EditText) chat.findViewById(R.id.input);
		input.setText("请携带身份证到大厅办理。");
		chat.findViewById(R.id.send_message).performClick();
		StandIn.idleUntil(() -> input.length() == 0);
		// a picture from the gallery
		chat.findViewById(R.id.send_message).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.user_center_user_photo_rl).performClick();
		Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		File photo = new File(chat.getCacheDir(), "invoice.png");
		// A 40 by 30 PNG in the cache dir becomes the picked picture.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The upload is over when the latest dialog is no longer showing.
		StandIn.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// a voice message: hold to talk, the recorder stand-in writes the file, let go
		chat.findViewById(R.id.voice_send_btn).performClick();
		View hold = chat.findViewById(R.id.voice_input);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Between the press and the release, three bytes are written to the file named by the
		// recorder's private file field, so the voice message has content to send.
		Files.write(((File) field(field(chat, "mp3Recorder"), "file")).toPath(), new byte[] { 1, 2, 3 });
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		// the new messages come back through the polling service, as the staff's own (right-hand) rows
		int before = talk.getCount();
		poll(chat);
		StandIn.idleUntil(() -> talk.getCount() == before + 3);
		String sent = "";
		for (int i = before; i < before + 3; i++) {
			ChatMsg msg = (ChatMsg) talk.getItemAtPosition(i);
			// isComMeg false marks the staff's own message, the right-hand row.
			assertFalse(msg.isComMeg());
			// Text contributes its content and the others their voice time, so the expected string
			// reads text, then a picture whose time is just the two marks, then a voice message of
			// 1.
			sent += msg.getType() + ":" + (i == before ? msg.getContent() : msg.getVoiceTime()) + " ";
		}
		assertEquals("1:请携带身份证到大厅办理。 2:'' 3:1'' ", sent);
		// 结束 ends it on the server and closes the conversation
		chat.findViewById(R.id.tv_right).performClick();
		StandIn.idleUntil(chat::isFinishing);
	}

	@Test
	public void pastConsultationsOpenTheirWholeHistoryPageByPage() throws Exception {
		MainActivity main = home("13800000001");
		rows().performItemClick(null, 0, 0);
		ConsultationActivity queue = run(ConsultationActivity.class, started(main));
		// tv_right on the queue opens the consultation history.
		queue.findViewById(R.id.tv_right).performClick();
		opens(queue, ConsultationHistrotyActivity.class);
		// the record as Mine's relative4 row starts it
		ConsultationHistrotyActivity past = run(ConsultationHistrotyActivity.class, new Intent(main, ConsultationHistrotyActivity.class));
		List<String> unanswered = opened(past, null);
		past.findViewById(R.id.rl_old).performClick();
		List<String> ended = opened(past, unanswered);
		// The row position is the index of consultation 5 plus one for the header.
		list(past).performItemClick(null, ended.indexOf("5") + 1, 0);
		ChatHistoryActivity history = run(ChatHistoryActivity.class, started(past));
		PullToRefreshListView pages = (PullToRefreshListView) history.findViewById(R.id.pull_refresh_list);
		// The first page holds ten messages, plus the header and the footer.
		StandIn.idleUntil(() -> history.actualListView.getAdapter().getCount() == 10 + 2);
		// it asks as the logged-in user (the stand-in does not check tokens)
		assertEquals("1001", field(history, "userId"));
		// pulling up loads the last two of its twelve messages, then there is no more
		pull(pages, true);
		StandIn.idleUntil(() -> history.actualListView.getAdapter().getCount() == 12 + 2);
		pull(pages, true);
		// Once there are no more pages, a pull shows no_return_data as a toast.
		StandIn.idleUntil(() -> history.getString(R.string.no_return_data).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void approvingOrRejectingMovesAnApplicationToItsTab() throws Exception {
		MainActivity main = home("13800000001");
		rows().performItemClick(null, 1, 0);
		// The controller is kept so the queue can be paused and resumed after each decision.
		ActivityController<ApprovalActivity> control = Robolectric.buildActivity(ApprovalActivity.class, started(main)).setup();
		Activity queue = control.get();
		List<String> pending = opened(queue, null);
		// Pass 0 approves with tv_btyes and finds the item under rl_title2; pass 1 rejects with
		// tv_btno and finds it under rl_title3.
		int[] tabs = { R.id.rl_title2, R.id.rl_title3 }, buttons = { R.id.tv_btyes, R.id.tv_btno };
		for (int k = 0; k < 2; k++) {
			list(queue).performItemClick(null, 1, 0);
			Intent open = started(queue);
			// Built with create only; the first tap below comes before tv_name has text.
			ApprovalDetailActivity detail = Robolectric.buildActivity(ApprovalDetailActivity.class, open).create().get();
			// a tap before the detail has come sends nothing: the detail shows and the bar stays
			detail.findViewById(buttons[k]).performClick();
			StandIn.idleUntil(() -> ((TextView) detail.findViewById(R.id.tv_name)).length() > 0);
			assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_bottom).getVisibility());
			detail.findViewById(buttons[k]).performClick();
			StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null && "提交成功".equals(toast()));
			assertEquals(View.GONE, detail.findViewById(R.id.rl_bottom).getVisibility());
			// back on the list: gone from the pending tab, found under its decision
			control.pause().resume();
			// With pending as the baseline, the wait ends only when the pending tab has changed.
			List<String> still = opened(queue, pending);
			assertFalse(still.contains(id(open)));
			queue.findViewById(tabs[k]).performClick();
			List<String> decided = opened(queue, still);
			assertTrue(decided.contains(id(open)));
			queue.findViewById(R.id.rl_title1).performClick();
			// Back on rl_title1, the new pending list becomes the baseline for the next pass.
			pending = opened(queue, decided);
			// Cleared so the next pass's wait for 提交成功 cannot end on this pass's toast.
			ShadowToast.reset();
		}
	}

	@Test
	public void aFailedPullStopsItsSpinnerAndTheNextPullAsksForTheSamePage() throws Exception {
		StandIn.start();
		StandIn.logIn("13800000001", "123456");
		// 审批: fourteen pending applications, ten to a page
		ApprovalActivity queue = run(ApprovalActivity.class, new Intent());
		PullToRefreshListView pages = (PullToRefreshListView) queue.findViewById(R.id.pull_refresh_list);
		// The first page holds ten items.
		StandIn.idleUntil(() -> items(list(queue)) == 10);
		// One offline pull down and one offline pull up must each stop their spinner; the next
		// pull up must still bring the other four, 10 + 4 = 14, so the failed load did not skip a
		// page.
		pullOffline(pages, false);
		pullOffline(pages, true);
		pull(pages, true);
		StandIn.idleUntil(() -> items(list(queue)) == 14);
		// the taxpayer picker: twenty-six taxpayers
		AddTaxpayerActivity choose = run(AddTaxpayerActivity.class, new Intent().putExtra("tag", "0"));
		PullToRefreshListView taxpayers = (PullToRefreshListView) choose.findViewById(R.id.pull_refresh_list);
		StandIn.idleUntil(() -> items(list(choose)) == 10);
		// After one failed load of more, the next pull brings page two: 20 of the 26.
		pullOffline(taxpayers, true);
		pull(taxpayers, true);
		StandIn.idleUntil(() -> items(list(choose)) == 20);
		// the search results
		ServiceSearchActivity results = run(ServiceSearchActivity.class, new Intent().putExtra("key", "发票"));
		StandIn.idleUntil(() -> list(results).getAdapter() != null && items(list(results)) > 0);
		// The search results only have to stop their spinner after an offline pull down.
		pullOffline((PullToRefreshListView) results.findViewById(R.id.pull_refresh_list), false);
	}

	@Test
	public void aComplaintIsReassignedToTheStaffPickedAndAnswered() throws Exception {
		StandIn.start();
		StandIn.logIn("13800000001", "123456");
		// A bean with only the complaint id and category set opens the detail.
		ComplainBean complaint = new ComplainBean();
		complaint.setComplain_id("3001");
		complaint.setCate_id("11");
		ComplainDetailsActivity detail = run(ComplainDetailsActivity.class, new Intent().putExtra("bean", complaint));
		detail.findViewById(R.id.tv_change).performClick();
		// Peeked so the same intent is still at hand to answer after StandIn.next has built the
		// picker.
		Intent pickIntent = shadowOf(detail).peekNextStartedActivity();
		AddressbookActivity pick = StandIn.next(detail, AddressbookActivity.class);
		ExpandableListView staff = (ExpandableListView) pick.findViewById(R.id.expandableListView);
		StandIn.idleUntil(() -> staff.getExpandableListAdapter() != null && staff.getExpandableListAdapter().getGroupCount() > 0);
		// The first child of the first group is picked through its rl row, and main_head_right
		// confirms the choice.
		staff.getExpandableListAdapter().getChildView(0, 0, false, null, staff).findViewById(R.id.rl).performClick();
		pick.findViewById(R.id.main_head_right).performClick();
		// Robolectric does not pass results between activities, so the picker's result code and
		// intent are fed back to the detail by hand.
		shadowOf(detail).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		StandIn.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// No toast may follow the reassignment.
		assertEquals(null, toast());
		detail.findViewById(R.id.tv_reply).performClick();
		ReplyActivity reply = StandIn.next(detail, ReplyActivity.class);
		((EditText) reply.findViewById(R.id.et_text)).setText("已转交相关部门处理。");
		reply.findViewById(R.id.btn_send).performClick();
		StandIn.idleUntil(reply::isFinishing);
		assertEquals("回复成功", toast());
	}

	@Test
	public void eachMessageKindShowsOnItsSideInItsForm() throws Exception {
		StandIn.start();
		StandIn.logIn("13800000001", "123456");
		ConsultBean bean = new ConsultBean();
		bean.setConsult_id("3");
		bean.setPic("");
		ChatOnlineActivity chat = run(ChatOnlineActivity.class, new Intent().putExtra("bean", bean));
		ListView talk = (ListView) chat.findViewById(R.id.echat_listview);
		poll(chat);
		// At least thirteen rows are needed before positions 0, 1, 4 and 8 are read.
		StandIn.idleUntil(() -> talk.getCount() >= 13);
		// the seeded consultation 3: a question, its answer, a voice question (4 s), a picture
		View question = at(talk, 0), answer = at(talk, 1), voice = at(talk, 4), picture = at(talk, 8);
		assertEquals("餐饮发票可以在网上申领吗？", text(question, R.id.tv_chat_content));
		assertTrue(onLeft(question) && onLeft(voice) && onLeft(picture));
		assertFalse(onLeft(answer));
		// A voice row shows its length in tv_chat_content, while a picture row hides that text.
		assertEquals("4''", text(voice, R.id.tv_chat_content));
		assertEquals(View.GONE, picture.findViewById(R.id.tv_chat_content).getVisibility());
		picture.findViewById(R.id.chat_image).performClick();
		// The picture opens ShowWebImageActivity with an image extra ending in the seeded path.
		assertTrue(opens(chat, ShowWebImageActivity.class).getStringExtra("image").endsWith("/consult/3/screen.jpg"));
	}

	/** The taxpayer's rows have the avatar before the message, the staff's after it. */
	private static boolean onLeft(View row) {
		View icon = row.findViewById(R.id.icon);
		// An icon at index 0 in its parent means the avatar comes before the message, so the row
		// is on the left.
		return ((ViewGroup) icon.getParent()).indexOfChild(icon) == 0;
	}

	@Test
	public void aVoiceClipPlaysAloneAndStopsWhenToldInTheChatAndItsHistory() throws Exception {
		StandIn.start();
		StandIn.logIn("13800000001", "123456");
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every media source reports a length of 4000 ms with no preparation delay, and each
		// MediaPlayer created is recorded so its state can be read later.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		for (Class<? extends Activity> screen : List.of(ChatOnlineActivity.class, ChatHistoryActivity.class)) {
			ConsultBean bean = new ConsultBean();
			// Consultation 3 in the live chat and consultation 5 in the history each hold a voice
			// message.
			bean.setConsult_id(screen == ChatOnlineActivity.class ? "3" : "5");
			bean.setPic("");
			ActivityController<? extends Activity> control = Robolectric.buildActivity(screen, new Intent().putExtra("bean", bean)).setup();
			ListView talk = screen == ChatOnlineActivity.class ? (ListView) control.get().findViewById(R.id.echat_listview) : list(control.get());
			if (screen == ChatOnlineActivity.class) {
				poll(control.get());
			}
			// The wait needs a voice row above position 0, and voice returns -1 while there is
			// none.
			StandIn.idleUntil(() -> voice(talk) > 0);
			// play, play again from the row, then stop: the first is let go, the stop stops the one playing
			players.clear();
			// The first click plays from one fresh row; the second, from a new row, must release
			// the first player (END); the third must stop the second (STOPPED).
			at(talk, voice(talk)).findViewById(R.id.chat_image).performClick();
			View clip = at(talk, voice(talk)).findViewById(R.id.chat_image);
			clip.performClick();
			clip.performClick();
			assertEquals(List.of(State.END, State.STOPPED), states(players));
			// Destroying the screen must release the stopped player too, so both end in END.
			control.destroy();
			assertEquals(List.of(State.END, State.END), states(players));
		}
	}

	/** The row of the first voice message. */
	private static int voice(ListView talk) {
		// Returns the first row whose item is a ChatMsg of type 3, or -1.
		for (int i = 0; i < talk.getCount(); i++) {
			if (talk.getItemAtPosition(i) instanceof ChatMsg && "3".equals(((ChatMsg) talk.getItemAtPosition(i)).getType())) {
				return i;
			}
		}
		return -1;
	}

	private static List<State> states(List<MediaPlayer> players) {
		// The states follow the order in which the players were created.
		List<State> states = new ArrayList<State>();
		for (MediaPlayer player : players) {
			states.add(shadowOf(player).getState());
		}
		return states;
	}

	@Test
	public void aPickedFileThatIsNoPictureIsNotSent() throws Exception {
		StandIn.start();
		StandIn.logIn("13800000001", "123456");
		ConsultBean bean = new ConsultBean();
		bean.setConsult_id("3");
		bean.setPic("");
		ChatOnlineActivity chat = run(ChatOnlineActivity.class, new Intent().putExtra("bean", bean));
		// as on a device, what is no picture decodes to nothing
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// A text file is given as the gallery result.
		File notes = new File(chat.getCacheDir(), "notes.txt");
		Files.write(notes.toPath(), "发票".getBytes("UTF-8"));
		// Kept so the end of the test can show that no new dialog was opened.
		Dialog before = ShadowDialog.getLatestDialog();
		chat.findViewById(R.id.send_message).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.user_center_user_photo_rl).performClick();
		Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
		// no 正在上传: nothing goes up
		assertEquals(before, ShadowDialog.getLatestDialog());
	}
}
