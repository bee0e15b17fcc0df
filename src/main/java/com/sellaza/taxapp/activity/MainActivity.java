/*
 * Hosts a four-page ViewPager whose pages are the Commission, Notice, AddressBook and Mine
 * fragments, and switches pages from a bottom tab bar. A shared int tag holds the current page
 * index; onClick and onResume use it to set the tab icons and enabled states, and to call the
 * matching fragment's refresh through its static instance when that instance is not null. Every
 * tap goes through a login check in shared preferences before any tab or menu reacts. A centre
 * button shows or hides a menu that opens the publish screens. Results from started activities
 * drive address-book reloads and an avatar pipeline of pick or capture, then crop, then upload
 * through Mine.mine.avatarFile.
 */
package com.sellaza.taxapp.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellaza.taxapp.AppManager;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.anim.DeviceUtility;
import com.sellaza.taxapp.anim.MyAnimation;
import com.sellaza.taxapp.anim.SpringAnimation;
import com.sellaza.taxapp.anim.ZoomAnimation;
import com.sellaza.taxapp.fragment.AddressBook;
import com.sellaza.taxapp.fragment.Commission;
import com.sellaza.taxapp.fragment.Mine;
import com.sellaza.taxapp.fragment.Notice;
import com.sellaza.taxapp.search.ClearEditText;
import com.sellaza.taxapp.util.Contant;
import com.sellaza.taxapp.util.FileUtil;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.StringUtil;
import com.sellaza.taxapp.util.UIHelper;
import com.sellaza.taxapp.util.UpdateManager;
import com.sellaza.taxapp.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description: 首页面
 * 
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = "MainActivity";
	public RelativeLayout rl_all;

	// fragment集合
	private List<Fragment> list = new ArrayList<Fragment>();

	private ClearEditText editText; // 搜索按钮

	private RelativeLayout mContainer;
	private ViewPager mViewPager;
	private LinearLayout relate_level3; // 菜单栏
	private ImageView iv_commission; // 稅務委托
	private ImageView iv_circle; // 中间圆按钮
	private ImageView iv_notice; // 提醒
	private ImageView iv_addressbook; // 通讯录
	private ImageView iv_mine; // 我的
	public ImageView iv_address; // 添加通讯录按钮
	private RelativeLayout iv_nsr; // 发布纳税人
	private RelativeLayout iv_innotic; // 发布消息
	public TextView unread_taxchat_count; // 新消息小红点
	private ImageView iv_meet; // 会议
	private Animation animRotateAntiClockwise, animRotateClockwise;
	/**
	 * Page index shared by onClick, onResume and showNewMessage; values 0 to 3 match the list
	 * positions, so 1 means the Notice page.
	 */
	private int tag = 0; // 初始显示Fragment
	// 菜单显示隐藏
	public ViewGroup menusWrapper;
	/**
	 * Screen size from DeviceUtility, passed to SpringAnimation when menusWrapper is zoomed.
	 */
	private int[] size;

	/**
	 * Starts true only so that initView's first check runs the hide animation; after initView it
	 * is false until the centre button is tapped.
	 */
	public boolean areMenusShowing = true;

	/**
	 * Set to this in initView, so it points at the most recently created MainActivity.
	 */
	public static MainActivity activity = null;
	private SharedPreferencesUtils spUtils;
	private ProgressDialog pdDialog;
	private AlertDialog mDialog;

	/**
	 * Time of the last back press that showed the exit toast; 0 until the first press.
	 */
	private long exitTimeMillis = 0;
	private int type = 0;

	public PopupWindow popupWindow;

	// 初始化时，保存所有fragment的集合
	private Map<Integer, Fragment> mFragmentMap;

	// 拍照
	private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
	// 选取图片
	private static final int REQUEST_CODE_GETIMAGE_FROMSDCARD = 2;
	// 裁剪结果
	private static final int REQUEST_CODE_GETIMAGE_BYCROP = 3;

	/**
	 * Fragments are built and added after initView, so the views that initView looks up exist
	 * before any fragment is attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainnew);
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		UpdateManager.getInstance().checkAppUpdate(this, false);// 检查更新
		AppManager.getAppManager().addActivity(this);
		initView();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// A true "fromReceiver" extra shows the red new-message dot at once. A missing key reads
		// as false.
		if (bundle != null) {
			boolean fromReceiver = bundle.getBoolean("fromReceiver");
			if (fromReceiver) {
				unread_taxchat_count.setVisibility(View.VISIBLE);
			}
		}

		MobclickAgent.onError(this);
		MobclickAgent.openActivityDurationTrack(true);// 采集每个Activity启动及停留的时间
		MobclickAgent.onEvent(this, "MainActivity");
		// 稅務委托
		Commission commission = new Commission();
		// 消息通知
		Notice notice = new Notice();
		// 通讯录
		AddressBook addressBook = new AddressBook();
		// 我的
		Mine mine = new Mine();

		// Clearing first keeps the list at exactly four fragments, because the field is built
		// fresh with each new activity instance.
		list.clear();

		list.add(commission);
		list.add(notice);
		list.add(addressBook);
		list.add(mine);

		mViewPager = (ViewPager) findViewById(R.id.id_view_pager);

		// A limit of 4 covers all four pages, so the ViewPager keeps every fragment alive when the
		// user switches tabs.
		mViewPager.setOffscreenPageLimit(4);

		PageAdapter pageAdapter = new PageAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(pageAdapter);

		// false jumps without the scroll animation; page 0 is Commission, matching the starting
		// tag of 0.
		mViewPager.setCurrentItem(0, false);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {

			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Binds the tab bar and menu views and registers the listeners. It also runs a 10 ms hide of
	 * relate_level3, so the menu starts closed and areMenusShowing ends false.
	 */
	private void initView() {
		rl_all = (RelativeLayout) findViewById(R.id.rl_all);

		size = DeviceUtility.getScreenSize(this);

		activity = this;

		iv_commission = (ImageView) findViewById(R.id.iv_commission);
		relate_level3 = (LinearLayout) findViewById(R.id.relate_level3);
		iv_notice = (ImageView) findViewById(R.id.iv_notice);
		iv_addressbook = (ImageView) findViewById(R.id.iv_addressbook);
		iv_mine = (ImageView) findViewById(R.id.iv_mine);

		iv_circle = (ImageView) findViewById(R.id.iv_circle);

		iv_address = (ImageView) findViewById(R.id.address_more);
		unread_taxchat_count = (TextView) findViewById(R.id.unread_taxchat_count);

		if (areMenusShowing) {
			MyAnimation.startAnimationsOut(relate_level3, 10, 0);
			areMenusShowing = false;
		}

		iv_nsr = (RelativeLayout) findViewById(R.id.iv_nsr);
		iv_innotic = (RelativeLayout) findViewById(R.id.iv_innotic);

		iv_nsr.setOnClickListener(new MenuClick());
		iv_innotic.setOnClickListener(new MenuClick());

		iv_commission.setOnClickListener(this);
		iv_notice.setOnClickListener(this);
		iv_addressbook.setOnClickListener(this);
		iv_mine.setOnClickListener(this);

		iv_circle.setOnClickListener(this);

		animRotateClockwise = AnimationUtils.loadAnimation(this, R.anim.rotate_clockwise);
		// The anticlockwise animation is loaded here, but onClick and hideAnim only play the
		// clockwise one.
		animRotateAntiClockwise = AnimationUtils.loadAnimation(this, R.anim.rotate_anticlockwise);

	}

	@Override
	public void onClick(View v) {
		// Without a true "Login" preference, every click, including the centre button, only shows
		// the login prompt.
		if (!spUtils.getBoolean("Login", false)) {
			showNoticeDialog("您还没有登录e税官");
		} else {
			// Each tab branch closes an open menu, sets tag, shows the selected icon only on the
			// tapped tab and disables that tab so a second tap does nothing. It then refreshes the
			// fragment when its static instance exists and falls through to setCurrentItem.
			if (v.getId() == R.id.iv_commission) {
				if (areMenusShowing) {
					hideCircle();
				}

				tag = 0;
				iv_commission.setImageResource(R.drawable.tab_service_select);
				iv_notice.setImageResource(R.drawable.tab_notice);
				iv_addressbook.setImageResource(R.drawable.tab_addressbook);
				iv_mine.setImageResource(R.drawable.tab_mine);

				iv_commission.setEnabled(false);
				iv_notice.setEnabled(true);
				iv_addressbook.setEnabled(true);
				iv_mine.setEnabled(true);
				if (Commission.commission != null) {
					Commission.commission.refreshView();
				}
			} else if (v.getId() == R.id.iv_notice) {
				if (areMenusShowing) {
					hideCircle();
				}

				tag = 1;
				iv_commission.setImageResource(R.drawable.tab_service);
				iv_notice.setImageResource(R.drawable.tab_notice_select);
				iv_addressbook.setImageResource(R.drawable.tab_addressbook);
				iv_mine.setImageResource(R.drawable.tab_mine);

				iv_commission.setEnabled(true);
				iv_notice.setEnabled(false);
				iv_addressbook.setEnabled(true);
				iv_mine.setEnabled(true);

				if (Notice.notice != null) {
					Notice.notice.refreshView();
				}
			} else if (v.getId() == R.id.iv_addressbook) {
				if (areMenusShowing) {
					hideCircle();
				}
				tag = 2;
				iv_commission.setImageResource(R.drawable.tab_service);
				iv_notice.setImageResource(R.drawable.tab_notice);
				iv_addressbook.setImageResource(R.drawable.tab_addressbook_select);
				iv_mine.setImageResource(R.drawable.tab_mine);

				iv_commission.setEnabled(true);
				iv_notice.setEnabled(true);
				iv_addressbook.setEnabled(false);
				iv_mine.setEnabled(true);

				if (AddressBook.addressBook != null) {
					AddressBook.addressBook.freshview();
				}

			} else if (v.getId() == R.id.iv_mine) {
				if (areMenusShowing) {
					hideCircle();
				}

				tag = 3;
				iv_commission.setImageResource(R.drawable.tab_service);
				iv_notice.setImageResource(R.drawable.tab_notice);
				iv_addressbook.setImageResource(R.drawable.tab_addressbook);
				iv_mine.setImageResource(R.drawable.tab_mine_select);

				iv_commission.setEnabled(true);
				iv_notice.setEnabled(true);
				iv_addressbook.setEnabled(true);
				iv_mine.setEnabled(false);
			}

			else if (v.getId() == R.id.iv_circle) {
				if (!areMenusShowing) {
					MyAnimation.startAnimationsIn(relate_level3, 500);
					iv_circle.startAnimation(animRotateClockwise);
				} else {
					MyAnimation.startAnimationsOut(relate_level3, 500, 0);
					iv_circle.startAnimation(animRotateClockwise);
				}
				areMenusShowing = !areMenusShowing;
				return;

			} else if (v.getId() == R.id.menus_wrapper) {
				if (!areMenusShowing) {
					SpringAnimation.startAnimations(menusWrapper, ZoomAnimation.Direction.SHOW, size);
					iv_circle.startAnimation(animRotateClockwise);
				} else {
					SpringAnimation.startAnimations(menusWrapper, ZoomAnimation.Direction.HIDE, size);
					iv_circle.startAnimation(animRotateClockwise);
				}
				areMenusShowing = !areMenusShowing;
				return;
			} else if (v.getId() == R.id.main_head_right_addgroup) {
				Intent intent = new Intent(getApplicationContext(), AddGroupActivity.class);
				intent.putExtra("tag", "0");
				// Request code 10 pairs with onActivityResult: a result code of 10 reloads the
				// address book groups through getDateG.
				startActivityForResult(intent, 10);
				overridePendingTransition(R.anim.in, R.anim.out);
				return;
			}
			// Reached only by the four tab branches. For example, tapping iv_addressbook sets tag
			// to 2 and shows the AddressBook page without animation.
			mViewPager.setCurrentItem(tag, false);
		}
	}

	/**
	 * 没有登录时，提示登录，直接前往登录界面
	 * 
	 * @param msg
	 */
	private void showNoticeDialog(String msg) {
		// Both buttons dismiss the dialog; only the positive one opens LogInActivity. The dialog
		// is kept in mDialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(msg).setIcon(R.drawable.wait_assess_result).setPositiveButton("马上登录", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(MainActivity.this, LogInActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("稍后登录", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mDialog = builder.create();
		mDialog.show();
	}

	/**
	 * Serves the fragments straight from list, so the page count is list.size(), which is 4 after
	 * onCreate.
	 */
	class PageAdapter extends FragmentPagerAdapter {

		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}

	/**
	 * Hides menusWrapper without checking the current state, and always leaves areMenusShowing
	 * false.
	 */
	public void hideAnim() {
		SpringAnimation.startAnimations(menusWrapper, ZoomAnimation.Direction.HIDE, size);
		iv_circle.startAnimation(animRotateClockwise);
		areMenusShowing = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Slides rl_all from -y of a new AddressBook back to 0 over 300 ms; setFillAfter keeps it
		// at the end position.
		if (requestCode == 1 || requestCode == 100) {
			AddressBook addressBook = new AddressBook();
			TranslateAnimation animation = new TranslateAnimation(0, 0, -addressBook.y, 0);
			animation.setDuration(300);
			animation.setFillAfter(true);
			rl_all.startAnimation(animation);
		}

		// A result code of 1 passes the chosen "taxstation_id" to AddressBook through its static
		// field and then asks the live instance to reload.
		if (requestCode == 1 && resultCode == 1) {
			AddressBook.result = data.getStringExtra("taxstation_id");

			AddressBook.addressBook.getDateNextResoult();

		}

		if (requestCode == 10 && resultCode == 10) {
			AddressBook.addressBook.getDateG();

		}

		// A gallery pick is not uploaded directly; its Uri goes to the crop step first.
		if (requestCode == REQUEST_CODE_GETIMAGE_FROMSDCARD && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			startPhotoCrop(uri);
		}

		// The camera result is cropped from Mine.mine.avatarFile, the file set before capture,
		// not from data.
		if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA && resultCode == RESULT_OK) {
			startPhotoCrop(Uri.fromFile(Mine.mine.avatarFile));
		} else if (requestCode == REQUEST_CODE_GETIMAGE_BYCROP && resultCode == RESULT_OK) {

			// The upload needs both a network connection and a non-null avatarFile; otherwise the
			// user only sees an error toast.
			if (StringUtil.isConnect(this)) {
				if (Mine.mine.avatarFile != null) {
					// 上传头像
					Mine.mine.updata();
				} else {
					Util.toastDialog(this, "图片裁剪失败，请重新拍照", R.drawable.error, Toast.LENGTH_SHORT);
				}

			} else {
				Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
			}

		}

	}

	/***
	 * 调起系统中自带的图片裁剪
	 * 
	 * @param uri
	 */
	private void startPhotoCrop(Uri uri) {
		// Asks for a 1:1 square crop scaled to 200 by 200 pixels. return-data false means the
		// image is written to the "output" Uri instead of being returned in the result Intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// getSelectFileUri also replaces Mine.mine.avatarFile, which the
		// REQUEST_CODE_GETIMAGE_BYCROP branch later uploads.
		intent.putExtra("output", getSelectFileUri());
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCROP);
	}

	/***
	 * 选择文件需要的uri
	 * 
	 * @return
	 */
	private Uri getSelectFileUri() {
		// Builds avatar_<millis>.jpg in the avatar folder on the SD card; for example, 12345 ms
		// gives avatar_12345.jpg. If the card is unavailable it shows a toast and returns null,
		// leaving avatarFile as it was.
		Uri imageFileUri = null;
		if (FileUtil.isSdcardAvailable()) {
			String path = Contant.AVATAR_PATH_IN_SDCARD;
			FileUtil.createSaveDir(path);
			String imageName = "avatar_" + System.currentTimeMillis() + ".jpg";
			Mine.mine.avatarFile = new File(path, imageName);
			imageFileUri = Uri.fromFile(Mine.mine.avatarFile);
		} else {
			UIHelper.ToastMessage(this, "请检查SD卡是否挂载", Toast.LENGTH_SHORT);
		}
		return imageFileUri;
	}

	/**
	 * Same logic as getSelectFileUri: it creates the folder, points Mine.mine.avatarFile at a new
	 * timestamped file and returns its Uri, or null with a toast.
	 */
	private Uri getCaptureFilePath() {
		Uri imageFileUri = null;
		if (FileUtil.isSdcardAvailable()) {
			String path = Contant.AVATAR_PATH_IN_SDCARD;
			FileUtil.createSaveDir(path);
			String imageName = "avatar_" + System.currentTimeMillis() + ".jpg";
			Mine.mine.avatarFile = new File(path, imageName);
			imageFileUri = Uri.fromFile(Mine.mine.avatarFile);
		} else {
			UIHelper.ToastMessage(this, "请检查SD卡是否挂载", Toast.LENGTH_SHORT);
		}
		return imageFileUri;
	}

	/**
	 * Handles the two publish entries of the centre menu. Both open their screen with the same
	 * in/out transition; any other id does nothing.
	 */
	class MenuClick implements View.OnClickListener {

		public void onClick(View v) {
			if (v.getId() == R.id.iv_nsr) {
				Intent intent = new Intent(getApplicationContext(), PublishNoticeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
			} else if (v.getId() == R.id.iv_innotic) {
				Intent intent = new Intent(getApplicationContext(), PublishMessageActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
			}
		}
	}

	/**
	 * Sets relate_level3 to VISIBLE first and animates it out over 500 ms only when the menu is
	 * open. The flag is always false afterwards.
	 */
	public void hideCircle() {
		relate_level3.setVisibility(View.VISIBLE);
		if (areMenusShowing) {
			MyAnimation.startAnimationsOut(relate_level3, 500, 0);
		}
		areMenusShowing = false;

	}

	/**
	 * Same as hideCircle, but with a 10 ms animation, so the menu closes almost at once.
	 */
	public void hideCircleQuickly() {
		relate_level3.setVisibility(View.VISIBLE);
		if (areMenusShowing) {
			MyAnimation.startAnimationsOut(relate_level3, 10, 0);
		}
		areMenusShowing = false;

	}

	@Override
	public void onBackPressed() {

		long nowTimeMillis = System.currentTimeMillis();
		// Two presses within 1500 ms exit. For example, a press at 10,000 ms after an earlier one
		// at 0 differs by more than 1500, so it only toasts and stores the time; a press at 10,900
		// differs by 900, so the app exits. A difference of exactly 0 counts as a first press.
		if (nowTimeMillis - exitTimeMillis == 0 || (nowTimeMillis - exitTimeMillis) > 1500) {
			exitTimeMillis = System.currentTimeMillis();
			UIHelper.ToastMessage(getApplicationContext(), getString(R.string.main_exit_app), Toast.LENGTH_SHORT);
		} else {
			// Stores "home" as true before exiting; onResume reads it to decide whether to open
			// the gesture password screen.
			spUtils.setValue("home", true);
			System.exit(0);
		}
	}

	/**
	 * Always shows the red dot, but refreshes Notice only when tag is 1, the page currently shown.
	 */
	public void showNewMessage() {
		unread_taxchat_count.setVisibility(View.VISIBLE);
		if (tag == 1) {
			Notice.notice.refreshView();
		}

	}

	@Override
	public void onResume() {

		// When both "home" and "isopen" are true, the gesture password screen opens and the page
		// and tab state are not restored on this resume.
		if (spUtils.getBoolean("home", false) && spUtils.getBoolean("isopen", false)) {
			Intent intent = new Intent(MainActivity.this, GesturePassWordOpenActivity.class);
			startActivity(intent);
		} else {
			// Restores the page from tag, then repeats the tab icon and enabled setup from
			// onClick. The setup is skipped when that fragment's static instance is still null.
			mViewPager.setCurrentItem(tag, false);
			if (tag == 1) {
				if (Notice.notice != null) {

					iv_commission.setImageResource(R.drawable.tab_service);
					iv_notice.setImageResource(R.drawable.tab_notice_select);
					iv_addressbook.setImageResource(R.drawable.tab_addressbook);
					iv_mine.setImageResource(R.drawable.tab_mine);

					iv_commission.setEnabled(true);
					iv_notice.setEnabled(false);
					iv_addressbook.setEnabled(true);
					iv_mine.setEnabled(true);
					Notice.notice.refreshView();

				}
			} else if (tag == 0) {
				if (Commission.commission != null) {
					iv_commission.setImageResource(R.drawable.tab_service_select);
					iv_notice.setImageResource(R.drawable.tab_notice);
					iv_addressbook.setImageResource(R.drawable.tab_addressbook);
					iv_mine.setImageResource(R.drawable.tab_mine);

					iv_commission.setEnabled(false);
					iv_notice.setEnabled(true);
					iv_addressbook.setEnabled(true);
					iv_mine.setEnabled(true);
					Commission.commission.refreshView();
				}
			} else if (tag == 3) {

				if (Mine.mine != null) {

					iv_commission.setImageResource(R.drawable.tab_service);
					iv_notice.setImageResource(R.drawable.tab_notice);
					iv_addressbook.setImageResource(R.drawable.tab_addressbook);
					iv_mine.setImageResource(R.drawable.tab_mine_select);

					iv_commission.setEnabled(true);
					iv_notice.setEnabled(true);
					iv_addressbook.setEnabled(true);
					iv_mine.setEnabled(false);
					Mine.mine.freshview();
				}
			} else if (tag == 2) {
				if (AddressBook.addressBook != null) {
					iv_commission.setImageResource(R.drawable.tab_service);
					iv_notice.setImageResource(R.drawable.tab_notice);
					iv_addressbook.setImageResource(R.drawable.tab_addressbook_select);
					iv_mine.setImageResource(R.drawable.tab_mine);

					iv_commission.setEnabled(true);
					iv_notice.setEnabled(true);
					iv_addressbook.setEnabled(false);
					iv_mine.setEnabled(true);
					AddressBook.addressBook.freshview();
				}
			}

		}

		// Calls super.onResume after the work above, so both branches run before the base class
		// resume.
		super.onResume();
	}
}
