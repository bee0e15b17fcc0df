/*
 * Drives the feedback and complaint screens through their UI under Robolectric. Each test logs in
 * through StandIn, builds the main screen, and follows each started intent to the next screen with
 * StandIn.next. Before tapping a list's rows, it waits with StandIn.idleUntil until the server has
 * filled that list. One test swaps the process-wide ProxySelector to hold one request back, then
 * sets http.proxyPort so a later request fails, to check how the record list handles late and
 * failed answers.
 */
package com.sellaza.taxapp.activity;

import static com.sellaza.taxapp.StandIn.next;
import static com.sellaza.taxapp.StandIn.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import com.sellaza.taxapp.StandIn;
import com.sellaza.taxapp.fragment.Commission;
import com.sellaza.taxapp.fragment.Mine;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {

	/** Logs in as 王明 (all grants) and opens the main screen it starts. */
	private static MainActivity main() throws Exception {
		StandIn.start();
		return Robolectric.buildActivity(MainActivity.class, StandIn.logIn("13800000001", "123456")).setup().get();
	}

	/**
	 * Unwraps the PullToRefreshListView to the ListView it holds. Callers treat position 0 and the
	 * last position of that ListView as non-rows: they wait for a count above 2 and take 2 off it.
	 */
	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/**
	 * Gives -1 while the reply list has no adapter yet. A caller can then wait for the adapter
	 * with replies(d) >= 0 and still tell an empty list (0) from one that has not loaded.
	 */
	private static int replies(FeedbackDetailsActivity d) {
		ListView l = (ListView) d.findViewById(R.id.mylistview);
		return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
	}

	/** Waits for the detail, checks its replies and pictures, and returns the number of replies. */
	private static int shown(FeedbackDetailsActivity d, String title) throws Exception {
		StandIn.idleUntil(() -> replies(d) >= 0);
		assertEquals(title, ((TextView) d.findViewById(R.id.main_head_title)).getText().toString());
		assertFalse(((TextView) d.findViewById(R.id.tv_content)).getText().toString().isEmpty());
		return replies(d);
	}

	@Test
	public void homeRowsOpenAnItemToReplyToAndTransfer() throws Exception {
		MainActivity main = main();
		ListView rows = (ListView) Commission.commission.getView().findViewById(R.id.pull_refresh_list);
		// Row 2 leads to a detail titled titles[0] and row 3 to one titled titles[1], through the
		// index row - 2.
		String[] titles = { "反馈详情", " 投诉详情" };
		for (int row = 2; row <= 3; row++) {
			// r copies the loop variable because the lambdas below can only capture an effectively
			// final value.
			int r = row;
			// the row is open once the server's answer has filled it
			StandIn.idleUntil(() -> !((TextView) rows.getAdapter().getView(r, null, rows).findViewById(R.id.tv_content))
					.getText().toString().isEmpty());
			rows.performItemClick(null, row, 0);
			ComplaintActivity complaints = next(main, ComplaintActivity.class);
			StandIn.idleUntil(() -> list(complaints).getCount() > 2);
			// Position 1 is the first row after the header.
			list(complaints).performItemClick(null, 1, 0);
			FeedbackDetailsActivity detail = next(complaints, FeedbackDetailsActivity.class);
			// before holds the reply count as first loaded; the reply sent below must raise it by
			// exactly one.
			int before = shown(detail, titles[row - 2]);
			// the item's pictures, each opening the full-size picture
			ViewGroup pictures = (ViewGroup) detail.findViewById(R.id.linear_imageview);
			assertTrue(pictures.getChildCount() > 0);
			pictures.getChildAt(0).performClick();
			// getNextStartedActivity takes the picture's intent off the queue, so the reply
			// screen's intent is the next one peeked below.
			assertEquals(ShowBigImageActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

			// reply: an empty one is refused, a written one is sent and shows on return
			detail.findViewById(R.id.tv_reply).performClick();
			// The intent is peeked rather than taken, so next() can still build the ReplyActivity
			// from it. It is also kept because receiveResult matches a result to its request
			// through this same intent.
			Intent replyIntent = shadowOf(detail).peekNextStartedActivity();
			ReplyActivity reply = next(detail, ReplyActivity.class);
			// The first send goes with the text field still empty.
			reply.findViewById(R.id.btn_send).performClick();
			assertEquals("发送内容不能为空", toast());
			((EditText) reply.findViewById(R.id.et_text)).setText("已收到，正在处理" + row);
			reply.findViewById(R.id.btn_send).performClick();
			// The screen finishing shows that the send went through, so the toast is checked only
			// after it.
			StandIn.idleUntil(reply::isFinishing);
			assertEquals("回复成功", toast());
			// Even a cancelled result makes the detail reload its replies, which the wait for
			// before + 1 relies on.
			shadowOf(detail).receiveResult(replyIntent, Activity.RESULT_CANCELED, null);
			StandIn.idleUntil(() -> replies(detail) == before + 1);

			// transfer to a colleague picked in the address book
			detail.findViewById(R.id.tv_change).performClick();
			Intent pickIntent = shadowOf(detail).peekNextStartedActivity();
			AddressbookActivity pick = next(detail, AddressbookActivity.class);
			assertEquals("2", pickIntent.getStringExtra("tag"));
			ExpandableListView staff = (ExpandableListView) pick.findViewById(R.id.expandableListView);
			// The staff list is filled asynchronously, so child 0 of group 0 is picked only once a
			// group exists.
			StandIn.idleUntil(() -> staff.getExpandableListAdapter() != null && staff.getExpandableListAdapter().getGroupCount() > 0);
			staff.getExpandableListAdapter().getChildView(0, 0, false, null, staff).findViewById(R.id.rl).performClick();
			pick.findViewById(R.id.main_head_right).performClick();
			assertTrue(pick.isFinishing());
			// The address book's own result code and result intent are handed back to the detail
			// by hand.
			shadowOf(detail).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
			// The transfer request runs only after the result is received, so the test polls until
			// its success toast appears.
			StandIn.idleUntil(() -> "转派成功".equals(toast()));
		}
	}

	@Test
	public void feedbackRecordsFromMineOpenEachDetail() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.iv_mine).performClick();
		// relative3 on the Mine tab starts the record screen. The screen is built from that intent
		// with its controller kept, so it can be paused and resumed later.
		Mine.mine.getView().findViewById(R.id.relative3).performClick();
		ActivityController<FeedbackDetailRecordActivity> screen = Robolectric.buildActivity(FeedbackDetailRecordActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		FeedbackDetailRecordActivity records = screen.get();
		StandIn.idleUntil(() -> list(records).getCount() > 2);
		// no 正在加载 is left on screen once the list is in
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
		// count is the number of feedback rows in the first tab, without header and footer. Each
		// row is opened in turn and must show a detail with the feedback title.
		int count = list(records).getAdapter().getCount() - 2;
		for (int i = 1; i <= count; i++) {
			list(records).performItemClick(null, i, 0);
			shown(next(records, FeedbackDetailsActivity.class), "反馈详情");
		}

		// 已回复 holds fewer rows; back from one of its details, 未回复 shows with the red line under it
		records.findViewById(R.id.tv_notic2).performClick();
		// 4 entries means two rows between the header and the footer.
		StandIn.idleUntil(() -> list(records).getCount() == 4);
		list(records).performItemClick(null, 1, 0);
		next(records, FeedbackDetailsActivity.class);
		// Pausing and resuming is what returning from the detail does to the screen. The list must
		// then come back to the first tab's count + 2 entries.
		screen.pause().resume();
		StandIn.idleUntil(() -> list(records).getCount() == count + 2);
		assertNull(records.findViewById(R.id.red_line).getAnimation());

		// back to 已回复 while the answer for 未回复 is slow: when it comes, 未回复's rows don't show under 已回复
		records.findViewById(R.id.tv_notic2).performClick();
		StandIn.idleUntil(() -> list(records).getCount() == 4);
		// plain is kept so every lookup still ends in the default selector, and so it can be
		// restored afterwards.
		ProxySelector plain = ProxySelector.getDefault();
		CountDownLatch slow = new CountDownLatch(1);
		AtomicBoolean first = new AtomicBoolean(true);
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// getAndSet lets only the first proxy lookup after installation wait on the latch;
				// every later lookup goes straight through.
				if (first.getAndSet(false)) {
					try {
						slow.await();
					} catch (InterruptedException e) {
					}
				}
				return plain.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		// The first tab's request is sent first and is the one held by the latch. The second tab's
		// request then goes through and fills the list.
		records.findViewById(R.id.tv_notic1).performClick();
		records.findViewById(R.id.tv_notic2).performClick();
		// Once the loading dialog has closed, the second tab's rows are in; only then is the held
		// request let go.
		StandIn.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		slow.countDown();
		// Real time passes while the released request completes. The loop waits until something is
		// queued on the main looper, for at most 10 seconds, and idle() then runs it.
		for (long until = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < until;) {
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
		ProxySelector.setDefault(plain);
		// The count is still 4: the late answer for the first tab did not replace the second tab's
		// rows.
		assertEquals(4, list(records).getCount());

		// a pull-down that fails ends its spinner
		System.setProperty("http.proxyPort", "1");
		View pull = records.findViewById(R.id.pull_refresh_list);
		long t = SystemClock.uptimeMillis();
		// Each pair is an action and a y position at x = 50. The finger goes down at 10, makes
		// small moves to 30 and 34, then a long move to 400, and lifts there: a downward drag of
		// 390 pixels that starts the refresh.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 30 }, { MotionEvent.ACTION_MOVE, 34 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
		assertTrue(((PullToRefreshListView) pull).isRefreshing());
		StandIn.idleUntil(() -> toast() != null && toast().startsWith("网络连接失败"));
		// The failed answer must have stopped the refresh, not just shown its toast.
		assertFalse(((PullToRefreshListView) pull).isRefreshing());
	}

	@Test
	public void appFeedbackFromSettingsReachesTheStandIn() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.iv_mine).performClick();
		// relative7 on the Mine tab opens settings, and relative2 there opens the suggestion
		// screen, where main_head_right submits.
		Mine.mine.getView().findViewById(R.id.relative7).performClick();
		SetActivity settings = next(main, SetActivity.class);
		settings.findViewById(R.id.relative2).performClick();
		SuggestFeedbackActivity suggest = next(settings, SuggestFeedbackActivity.class);
		suggest.findViewById(R.id.main_head_right).performClick();
		assertEquals("请填写内容之后再提交", toast());
		((EditText) suggest.findViewById(R.id.editText1)).setText("希望增加夜间模式");
		suggest.findViewById(R.id.main_head_right).performClick();
		// With text entered, submitting finishes the screen once the answer arrives; the success
		// toast is read after that.
		StandIn.idleUntil(suggest::isFinishing);
		assertEquals("反馈意见已发送成功，会尽快处理", toast());
	}

	@Test
	public void aTransferFromSearchCarriesTheItemsCategory() throws Exception {
		main();
		// as the home screen's search box starts it
		Intent search = new Intent().putExtra("key", "发票");
		ServiceSearchActivity results = Robolectric.buildActivity(ServiceSearchActivity.class, search).setup().get();
		StandIn.idleUntil(() -> list(results).getCount() > 2);
		// Rows that open nothing, or some other screen than FeedbackDetailsActivity, are skipped.
		// At least two rows must open feedback details.
		int transfers = 0;
		// Positions 1 to count - 2 skip the header at 0 and the last entry.
		for (int i = 1; i < list(results).getAdapter().getCount() - 1; i++) {
			list(results).performItemClick(null, i, 0);
			Intent open = shadowOf(results).getNextStartedActivity();
			if (open != null && FeedbackDetailsActivity.class.getName().equals(open.getComponent().getClassName())) {
				// Each detail is built straight from the intent its row started. Its transfer
				// button must pass a non-empty cate_id on to the next screen.
				FeedbackDetailsActivity detail = Robolectric.buildActivity(FeedbackDetailsActivity.class, open).setup().get();
				detail.findViewById(R.id.tv_change).performClick();
				String cate = shadowOf(detail).getNextStartedActivity().getStringExtra("cate_id");
				assertNotNull(cate);
				assertFalse(cate.isEmpty());
				transfers++;
			}
		}
		assertTrue(transfers >= 2);
	}
}
