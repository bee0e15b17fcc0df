/*
 * Robolectric tests that drive the signed-in profile screens end to end: changing the head picture
 * through the gallery and crop screens, saving and sharing from the two QR-code screens, the
 * version check in settings, opening an attachment and a chat picture full screen, push
 * broadcasts, and the training search tags. Each test begins at mainScreen, which calls
 * StandIn.start, logs in and builds MainActivity; most tests then open the Mine fragment through
 * its tab. The helpers at the end write a real JPEG file, click a view found by its label, find a
 * picture row in a chat list and deliver a broadcast to the app. The tests share the app's
 * preferences and the static Mine.mine fragment, so the order of steps inside each test matters.
 */
package com.sellaza.taxapp.activity;

import static com.sellaza.taxapp.StandIn.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.StandIn;
import com.sellaza.taxapp.fragment.Mine;
import com.sellaza.taxapp.util.Contant;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.view.video.FlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	@Test
	public void theNewProfilePhotoIsCroppedUploadedAndShown() throws Exception {
		MainActivity main = mainScreen();
		// The head picture can be reached only through the static Mine.mine fragment's view, so
		// the iv_mine tab is clicked first.
		main.findViewById(R.id.iv_mine).performClick();
		ImageView head = (ImageView) Mine.mine.getView().findViewById(R.id.ucenter_layout_head_picture);
		// Kept so the end of the test can show, by identity, that the upload replaced the
		// drawable.
		Object before = head.getDrawable();
		// a crop left with back uploads nothing
		Dialog shown = ShadowDialog.getLatestDialog();
		// Answering the crop request with RESULT_CANCELED and no data must open nothing, so the
		// latest dialog is still the same object as before.
		shadowOf(main).receiveResult(pickAndCrop(main, head).intent, Activity.RESULT_CANCELED, null);
		assertSame(shown, ShadowDialog.getLatestDialog());
		// the crop screen writes where MainActivity asks, then the upload runs
		IntentForResult crop = pickAndCrop(main, head);
		// The crop intent's output extra is a file Uri chosen by MainActivity; the test writes a
		// 200 by 200 JPEG to that path, as the crop screen would.
		File cropped = picture(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()));
		// Cleared so that the wait below ends on this upload's toast and not on an earlier one.
		ShadowToast.reset();
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
		StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("修改头像成功", toast());
		// After the success toast, the icons preference must hold the cropped file's path, and the
		// head must show a different drawable.
		assertEquals(cropped.getPath(), prefs().getString("icons"));
		assertNotSame(before, head.getDrawable());
	}

	@Test
	public void theQrCodesAreSavedUnderTheNamesToldAndTheirLinksOpen() throws Exception {
		MainActivity main = mainScreen();
		main.findViewById(R.id.iv_mine).performClick();
		// relative5 in Mine starts EtaxerTwoCodeActivity; that started intent is used to build a
		// real instance of the screen.
		Mine.mine.getView().findViewById(R.id.relative5).performClick();
		EtaxerTwoCodeActivity taxpayer = Robolectric.buildActivity(EtaxerTwoCodeActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// click finds the button by its visible text; saving reports a path ending in the file
		// name, and that file under Contant.ETAXER_PATH must not be empty.
		click(taxpayer, "保存到手机");
		assertTrue(toast().endsWith("share_two_code1.jpg"));
		assertTrue(new File(Contant.ETAXER_PATH, "share_two_code1.jpg").length() > 0);
		// The download button starts a view intent whose data string is the taxpayer download
		// page.
		click(taxpayer, "前往下载");
		assertEquals("http://www.download.example/app/jiangxi/download.html",
				shadowOf(taxpayer).getNextStartedActivity().getDataString());

		// Mine.mine still belongs to main, so relative6 starts the staff QR screen from the same
		// activity.
		Mine.mine.getView().findViewById(R.id.relative6).performClick();
		EtaxerManagerTwoCodeActivity staff = Robolectric.buildActivity(EtaxerManagerTwoCodeActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Setting up the staff screen writes this logo file before any button is pressed.
		assertTrue(new File(Contant.ETAXER_PATH, "etax_logos_s.png").length() > 0);
		click(staff, "保存到手机");
		assertTrue(toast().endsWith("eshare_two_code.jpg"));
		assertTrue(new File(Contant.ETAXER_PATH, "eshare_two_code.jpg").length() > 0);
		// Sharing starts a chooser; EXTRA_INTENT holds the send intent, and its EXTRA_TEXT must
		// end with the staff download page.
		click(staff, "分享给好友");
		Intent chooser = shadowOf(staff).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.download.example/app/yishuiguan/download.html"));
	}

	@Test
	public void settingsTellsUpToDateThenOffersTheNewerVersion() throws Exception {
		MainActivity main = mainScreen();
		main.findViewById(R.id.iv_mine).performClick();
		Mine.mine.getView().findViewById(R.id.relative7).performClick();
		// relative7 in Mine opens SetActivity; relative5 inside it runs the version check.
		SetActivity set = Robolectric.buildActivity(SetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ShadowToast.reset();
		set.findViewById(R.id.relative5).performClick();
		StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("已经是最新版本", toast());
		// the server offers 1.0 (seed.json); an installed 0.9 is behind it
		shadowOf(set.getPackageManager()).getInternalMutablePackageInfo(set.getPackageName()).versionName = "0.9";
		// With versionName changed on the shadow package manager, the same click takes the other
		// branch, because the server's 1.0 is newer than 0.9.
		set.findViewById(R.id.relative5).performClick();
		// The check shows a ProgressDialog first; once the latest alert dialog is no longer one,
		// it is the offer, titled with the server's version.
		StandIn.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.0", shadowOf(offer).getTitle().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity below
		// still reads the same one.
		StandIn.idleUntil(() -> shadowOf(set).peekNextStartedActivity() != null);
		assertTrue(shadowOf(set).getNextStartedActivity().getDataString().endsWith("/download/taxapp.apk"));
	}

	@Test
	public void anAttachmentAndAChatPictureOpenFullScreen() throws Exception {
		// mainScreen runs only to log in; its activity is not used here.
		mainScreen();
		ApprovalActivity approvals = Robolectric.buildActivity(ApprovalActivity.class, new Intent().putExtra("key", "")).setup().get();
		ListView list = ((PullToRefreshListView) approvals.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// More than two rows means at least one item between the pull-to-refresh header and
		// footer, so position 1 is the first item.
		StandIn.idleUntil(() -> list.getCount() > 2);
		list.performItemClick(null, 1, 0);
		ApprovalDetailActivity detail = Robolectric.buildActivity(ApprovalDetailActivity.class,
				shadowOf(approvals).getNextStartedActivity()).setup().get();
		View attachment = detail.findViewById(R.id.iv_djz);
		// The click below is made only once iv_djz has a click listener.
		StandIn.idleUntil(() -> attachment.hasOnClickListeners());
		attachment.performClick();
		ShowBigImageActivity big = Robolectric.buildActivity(ShowBigImageActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		ImageView bigImage = (ImageView) big.findViewById(R.id.iv_webview);
		StandIn.idleUntil(() -> bigImage.getDrawable() != null);

		ConsultationHistrotyActivity history = Robolectric.buildActivity(ConsultationHistrotyActivity.class).setup().get();
		ListView consults = ((PullToRefreshListView) history.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// the first tab's answer is in before the other tab is asked for
		StandIn.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// the replied tab: 5 (with a picture) and 6, between the header and the footer
		history.findViewById(R.id.rl_old).performClick();
		// Four rows are the header, the two replied consultations and the footer, so position 1 is
		// the first consultation.
		StandIn.idleUntil(() -> consults.getCount() == 4);
		consults.performItemClick(null, 1, 0);
		ChatHistoryActivity chat = Robolectric.buildActivity(ChatHistoryActivity.class,
				shadowOf(history).getNextStartedActivity()).setup().get();
		ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// pictureIn builds every row through the adapter, so it finds the picture row whether or
		// not that row is on screen; it returns null until the messages arrive.
		StandIn.idleUntil(() -> pictureIn(messages) != null);
		pictureIn(messages).performClick();
		// Android's URL.getContent() hands back the stream of a picture; the JVM under Robolectric makes an AWT image
		URLConnection.setContentHandlerFactory(type -> type.startsWith("image/") ? new ContentHandler() {
			// Image types get the raw input stream; for other types the factory returns null, and
			// the default handler lookup is used.
			public Object getContent(URLConnection connection) throws IOException {
				return connection.getInputStream();
			}
		} : null);
		ShowWebImageActivity web = Robolectric.buildActivity(ShowWebImageActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		ImageView webImage = (ImageView) web.findViewById(R.id.iv_webview);
		StandIn.idleUntil(() -> webImage.getDrawable() != null);
	}

	@Test
	public void aPushMessageShowsTheBadgeAndItsNotificationOpensTheMainScreen() throws Exception {
		MainActivity main = mainScreen();
		// unread_taxchat_count is the badge; it starts GONE after login.
		View badge = main.findViewById(R.id.unread_taxchat_count);
		assertEquals(View.GONE, badge.getVisibility());
		// push sends the broadcast to the app's own package; a message action must make the badge
		// VISIBLE on the running screen.
		push(new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE).putExtra("message", "新消息"));
		assertEquals(View.VISIBLE, badge.getVisibility());
		push(new Intent(FrontiaPushMessageReceiver.ACTION_NOTIFICATION_CLICK).putExtra("title", "通知"));
		// A notification click starts MainActivity from the application context with fromReceiver
		// set, and a fresh instance built from that intent must show the badge too.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(opened.getBooleanExtra("fromReceiver", false));
		MainActivity fromPush = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
		assertEquals(View.VISIBLE, fromPush.findViewById(R.id.unread_taxchat_count).getVisibility());
	}

	@Test
	public void aTrainingTagFillsTheSearchAndHidesTheTags() {
		TrainSearchActivity search = Robolectric.buildActivity(TrainSearchActivity.class).setup().get();
		FlowLayout tags = (FlowLayout) search.findViewById(R.id.flowLayout);
		// There are ten tags; clicking the second puts its text in et_search, moves the cursor to
		// the end and hides the tags.
		assertEquals(10, tags.getChildCount());
		tags.getChildAt(1).performClick();
		EditText text = (EditText) search.findViewById(R.id.et_search);
		assertEquals("财产行为税系", text.getText().toString());
		assertEquals(text.length(), text.getSelectionStart());
		assertEquals(View.GONE, tags.getVisibility());
	}

	private static MainActivity mainScreen() throws Exception {
		StandIn.start();
		// the SD card is in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// logIn returns the intent that MainActivity is then built with.
		Intent loggedIn = StandIn.logIn("13800000001", "123456");
		// the login's own fetch of the head picture has ended, so it can't overwrite a new head later
		StandIn.idleUntil(() -> !prefs().getString("icons").isEmpty());
		return Robolectric.buildActivity(MainActivity.class, loggedIn).setup().get();
	}

	/** Picks a picture from the gallery for the head; returns the crop screen that follows. */
	private static IntentForResult pickAndCrop(MainActivity main, ImageView head) throws Exception {
		// Clicking the head opens a popup window; its user_center_user_photo_rl row starts the
		// gallery request checked below.
		head.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.user_center_user_photo_rl).performClick();
		IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// The gallery answers with the file Uri of a real JPEG in the cache dir; MainActivity then
		// asks for the crop.
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg")))));
		// Both calls of this helper in a test go through the same gallery and crop steps and
		// return a new crop request each time.
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		return crop;
	}

	private static SharedPreferencesUtils prefs() {
		return SharedPreferencesUtils.getSharedPreferencesUtil(RuntimeEnvironment.getApplication());
	}

	private static File picture(File file) throws Exception {
		// mkdirs comes first so that a missing parent folder, such as the crop output folder, does
		// not make FileOutputStream fail.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 200 by 200 ARGB bitmap compressed as JPEG at quality 90 gives a real file
			// that decodes as an image.
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static void click(Activity activity, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// The search covers the whole window's view tree; if no view has the label, found.get(0)
		// throws IndexOutOfBoundsException.
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static View pictureIn(ListView messages) {
		for (int i = 0; i < messages.getCount(); i++) {
			// getView with a null convertView inflates a new row each time, so the result does not
			// depend on scrolling.
			View row = messages.getAdapter().getView(i, null, messages);
			View image = row.findViewById(R.id.chat_image);
			// a picture hides the text; a voice clip shows its length there
			if (image != null && image.getVisibility() == View.VISIBLE
					&& row.findViewById(R.id.tv_chat_content).getVisibility() == View.GONE) {
				return image;
			}
		}
		// null when no row has a visible picture, which keeps the caller's wait going.
		return null;
	}

	private static void push(Intent intent) throws Exception {
		// setPackage limits the broadcast to this app; the idleUntil call with an always-true
		// condition only lets the queued work run before the checks.
		RuntimeEnvironment.getApplication().sendBroadcast(intent.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
		StandIn.idleUntil(() -> true);
	}
}
