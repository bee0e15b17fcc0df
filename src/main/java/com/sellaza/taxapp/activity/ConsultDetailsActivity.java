/*
 * Runs a consultation chat screen: a list backed by listconsultBean (seeded with two sample
 * exchanges) and an input bar whose send button either posts typed text or, when the box is empty,
 * opens a photo menu. Gallery and camera picks come back through onActivityResult to
 * checkCropImage or checkCameraImage, which shrink large images with zoomImage, set uploadFile and
 * content, then call sendMessageToUI to append an image row. The voice icon switches the bar
 * between the text box and a hold-to-talk button whose touches only change visuals and show a tip.
 * The fields content, uploadFile and popupWindow carry state between these steps.
 */
package com.sellaza.taxapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.adapter.ConsultDetailsAdapter;
import com.sellaza.taxapp.bean.ConsultBean;
import com.sellaza.taxapp.util.BitmapUtil;
import com.sellaza.taxapp.util.Contant;
import com.sellaza.taxapp.util.FileUtil;
import com.sellaza.taxapp.util.StringUtil;
import com.sellaza.taxapp.util.ToastUtil;
import com.ysyc.itaxer.audiorecorder.AudioRecorderListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 类功能概述:咨询详情
 */
public class ConsultDetailsActivity extends BaseActivity implements OnClickListener, OnTouchListener {

	private TextView main_head_title, main_head_right;
	private ImageView main_head_left, iv_voice;
	private EditText et_text;
	/**
	 * True while the text box is showing; iv_voice clicks flip it between text and hold-to-talk
	 * input.
	 */
	private boolean imageVoiceShow = true;
	private PopupWindow popupWindow;
	/**
	 * Set by getCaptureFilePath before the camera starts and read in checkCameraImage; zoomImage
	 * replaces it with the scaled copy.
	 */
	private File uploadFile;
	private ConsultDetailsAdapter consultDetailsAdapter;
	private ListView listView;
	/**
	 * Used as the what code of the message built in RecordComplete.
	 */
	private int RECORD_SUCCESS = 20;
	private TextView tv_send;
	/**
	 * Payload of the next row: an image file URI, a recording path, or the "id" extra of a
	 * SOLUTION result.
	 */
	private String content;
	/**
	 * Request code handled in onActivityResult.
	 */
	private static final int SOLUTION = 3;
	/**
	 * Mirrors whether the text box holds text, kept by the TextWatcher; gates the text branch of
	 * onClick.
	 */
	private boolean mIsImageSendShow;
	private ImageButton send_talk_btn;
	private RelativeLayout record_voice_tip;
	/**
	 * 输入法
	 */
	private InputMethodManager mInputMethodManager;
	/**
	 * Same list instance the adapter shows, so each change here must be followed by
	 * notifyDataSetChanged.
	 */
	private List<ConsultBean> listconsultBean = new ArrayList<ConsultBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_details);
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mInputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		record_voice_tip =(RelativeLayout) findViewById(R.id.record_voice_tip);
		iv_voice = (ImageView) findViewById(R.id.iv_voice);
		iv_voice.setOnClickListener(this);
		send_talk_btn = (ImageButton) findViewById(R.id.send_talk_btn);
		send_talk_btn.setOnTouchListener(this);
		main_head_title = (TextView) findViewById(R.id.main_head_title);
		main_head_right = (TextView) findViewById(R.id.main_head_right);
		tv_send = (TextView) findViewById(R.id.tv_send);
		et_text = (EditText) findViewById(R.id.et_text);
		main_head_left = (ImageView) findViewById(R.id.main_head_left);
		main_head_title.setText("详情");
		main_head_right.setText("转派");
		main_head_left.setVisibility(View.VISIBLE);
		main_head_right.setVisibility(View.VISIBLE);
		main_head_left.setOnClickListener(this);
		tv_send.setOnClickListener(this);

		// Two rows, each marked as having both a left (taxpayer) and right (self) message.
		for (int i = 0; i < 2; i++) {
			ConsultBean consultBean = new ConsultBean();
			if (i == 0) {
				consultBean.setLeftName("纳税人");
				consultBean.setLeftContent("说些什么");
				consultBean.setRightName("我");
				consultBean.setRightContent("不好意思，我不能帮您，我帮您转给别人解答");
			} else {
				consultBean.setLeftName("纳税人");
				consultBean.setLeftContent("好的，谢谢");
				consultBean.setRightName("我");
				consultBean.setRightContent("不好意思，我不能帮您，我帮您转给别人解答");
			}
			consultBean.setLeft(true);
			consultBean.setRight(true);
			listconsultBean.add(consultBean);
		}
		listView = (ListView) findViewById(R.id.listView);
		consultDetailsAdapter = new ConsultDetailsAdapter(getApplicationContext(), listconsultBean);
		listView.setAdapter(consultDetailsAdapter);
		et_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text turns tv_send into a "发送" label; empty text restores the add
				// icon, which is why the same view opens the photo menu.
				if (s.length() > 0) {
					mIsImageSendShow = true;
					tv_send.setBackgroundColor(getResources().getColor(R.color.transparent));
					tv_send.setText("发送");
				} else {
					mIsImageSendShow = false;
					tv_send.setText("");
					tv_send.setBackgroundResource(R.drawable.addressbook_addgroup);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_head_left) {//返回键
			finishActivity();
		} else if (v.getId() == R.id.tv_send) {//发送,弹出相机或者输入内容
			// Empty box means a picture is wanted, so the keyboard is hidden before the menu pops
			// up from the bottom.
			if (TextUtils.isEmpty(et_text.getText().toString())) {
				mInputMethodManager.hideSoftInputFromWindow(et_text.getWindowToken(), 0); // 强制隐藏键盘
				popupPhotoSelectMenu(v);
			} else {
				if (mIsImageSendShow) {
					// Text rows only set the right side, so they appear as the user's own message.
					ConsultBean consultBean = new ConsultBean();
					consultBean.setRightContent(et_text.getText().toString());
					consultBean.setRight(true);
					listconsultBean.add(consultBean);
					consultDetailsAdapter.notifyDataSetChanged();
					et_text.setText("");
					
					
					// Moves the list to its end so the new row is visible.
					listView.setSelection(consultDetailsAdapter.getCount());

				}
			}

		}else if(v.getId() == R.id.iv_voice){//说话，或者变喇叭
			// In text mode: hide keyboard and text box, show hold-to-talk, and swap the icon to a
			// keyboard.
			if (imageVoiceShow) {
				mInputMethodManager.hideSoftInputFromWindow(et_text.getWindowToken(), 0); // 强制隐藏键盘
				et_text.setVisibility(View.GONE);
				send_talk_btn.setVisibility(View.VISIBLE);
				iv_voice.setImageResource(R.drawable.message_send_keyboard);
				imageVoiceShow = false;
			} else {
				// Back to text mode: brings the keyboard back and focuses the text box.
				mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				et_text.setVisibility(View.VISIBLE);
				et_text.requestFocus();
				send_talk_btn.setVisibility(View.GONE);
				iv_voice.setImageResource(R.drawable.chat_voice);
				imageVoiceShow = true;
			}
		}
	}


	/**
	 * 从相册中选择照片
	 * 
	 * @param v
	 */
	private void popupPhotoSelectMenu(View v) {
		View view = View.inflate(this, R.layout.user_center_head_select, null);
		// Drops any earlier menu so only one popup exists at a time.
		dismissPopupWindow();
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		view.setFocusableInTouchMode(true);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.setAnimationStyle(R.style.mystyle);
		popupWindow.update();
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		RelativeLayout user_center_user_photo_rl = (RelativeLayout) view
				.findViewById(R.id.user_center_user_photo_rl);
		RelativeLayout ucenter_layout_collect_rl = (RelativeLayout) view
				.findViewById(R.id.ucenter_layout_collect_rl);
		RelativeLayout user_center_cancel_rl = (RelativeLayout) view
				.findViewById(R.id.user_center_cancel_rl);
		// Tags 0 and 1 double as the request codes that onActivityResult dispatches on; tag 2 only
		// closes the menu.
		user_center_user_photo_rl.setOnClickListener(new OnPhotoClick(0));
		ucenter_layout_collect_rl.setOnClickListener(new OnPhotoClick(1));
		user_center_cancel_rl.setOnClickListener(new OnPhotoClick(2));
	}

	/**
	 * One listener class for all three menu rows; the tag passed in chooses gallery, camera or
	 * cancel.
	 */
	class OnPhotoClick implements OnClickListener {

		private int tag;

		public OnPhotoClick(int tag) {
			this.tag = tag;
		}

		@Override
		public void onClick(View v) {
			switch (tag) {
			case 0:// 从相册中选取
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, 0);
				popupWindow.dismiss();
				break;
			case 1:// 拍照
				Intent intentPhoto = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT,
						getCaptureFilePath());
				startActivityForResult(intentPhoto, 1);
				popupWindow.dismiss();
				break;
			case 2:// 取消
				popupWindow.dismiss();
				break;

			default:
				break;
			}
		}

	}

	private void dismissPopupWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				checkCropImage(data);
				break;
			case 1:
				checkCameraImage();
				break;
			case SOLUTION:
				content = data.getStringExtra("id");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 处理通过照相得到的图片
	 */
	private void checkCameraImage() {
		// Reads the file the camera wrote to the URI prepared in getCaptureFilePath.
		Bitmap photo = BitmapUtil.getBitmapFromFileNoSize(uploadFile);
		// The camera can report OK without a readable file; then nothing is sent, as for the
		// gallery.
		if (photo == null) {
			return;
		}
		// Longest side is capped at 1024 keeping aspect: a 3000x4000 portrait becomes
		// 3000*1024/4000 = 768 by 1024, a 4000x3000 landscape 1024 by 768. Square images and those
		// under 1024 on the long side skip both branches and keep their size.
		if (photo.getHeight() > photo.getWidth()
				&& photo.getHeight() >= 1024) {
			zoomImage(photo, photo.getWidth()
					* 1024 / photo.getHeight(),
					1024);
		} else if (photo.getHeight() < photo.getWidth()
				&& photo.getWidth() >= 1024) {
			zoomImage(photo, 1024,
					photo.getHeight() * 1024
							/ photo.getWidth());
		}
		// The original is released after zoomImage has written its own scaled copy.
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
		}
		// uploadFile is now the scaled copy, or the camera file when no scaling happened.
		content = "file://" + uploadFile.getAbsolutePath();
		// Type "2" marks an image row, the same type used for gallery pictures.
		sendMessageToUI("2", false, "");
	}

	/**
	 * 缩放图片并保存（最大边1024）
	 * 
	 * @param photo
	 *            原始的bitmap
	 * @param width
	 * @param height
	 */
	private void zoomImage(Bitmap photo, int width, int height) {
		// Writes the scaled bitmap as a timestamped jpg in the temp folder and points uploadFile
		// at it; if writing throws, uploadFile keeps its earlier value.
		Bitmap smallPhoto = BitmapUtil.zoomImage(photo, width, height);
		String savePath = Contant.IMG_TMP_PATH_IN_SDCARD;
		FileUtil.createSaveDir(savePath);
		String filePath = savePath + "/" + "taxapp_"
				+ StringUtil.getTimeStap() + ".jpg";
		try {
			uploadFile = FileUtil.getFileFromBitmap(smallPhoto, filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (smallPhoto != null && !smallPhoto.isRecycled()) {
			smallPhoto.recycle();
		}
	}

	/**
	 * 处理从相册选中的图片
	 */
	private void checkCropImage(Intent data) {
		if (data != null) {
			Uri originalUri = data.getData();
			// Tries a direct path from the URI first, then falls back to resolving it through the
			// content resolver.
			String uploadPhotPath = FileUtil
					.getAbsolutePathFromNoStandardUri(originalUri);
			if (TextUtils.isEmpty(uploadPhotPath)) {
				uploadPhotPath = FileUtil.getAbsoluteImagePath(this,
						originalUri);
			}
			Bitmap photo = BitmapUtil.getBitmapFromFileNoSize(new File(
					uploadPhotPath));
			// A picture that cannot be decoded sends nothing.
			if (photo != null) {
				// Same 1024 long-side rule as for camera pictures.
				if (photo.getHeight() > photo.getWidth()
						&& photo.getHeight() >= 1024) {
					zoomImage(
							photo,
							photo.getWidth()
									* 1024
									/ photo.getHeight(),
							1024);
				} else if (photo.getHeight() < photo.getWidth()
						&& photo.getWidth() >= 1024) {
					zoomImage(photo, 1024,
							photo.getHeight()
									* 1024
									/ photo.getWidth());
				} else {
					// Small enough images are sent from their original location without copying.
					uploadFile = new File(uploadPhotPath);
				}
				if (photo != null) {
					photo.recycle();
				}
				content = "file://" + uploadFile.getAbsolutePath();
				System.out.println(content);
				sendMessageToUI("2", false, "");
			}
		}
	}

	/**
	 * 把消息发送到界面去
	 * 
	 * @param type
	 *            消息类型
	 * @param isComMsg
	 * @param voiceTime
	 *            语音时间
	 */
	private void sendMessageToUI(String type, boolean isComMsg, String voiceTime) {
		// Builds a row from the shared content field rather than a parameter, so content must be
		// set just before the call.
		ConsultBean consultBean = new ConsultBean();
		consultBean.setContent(content);
		System.out.println(content+".......");
		consultBean.setType(type);
		listconsultBean.add(consultBean);
		// Clears the text box, which through the TextWatcher also resets tv_send to the add icon.
		et_text.setText("");
		consultDetailsAdapter.notifyDataSetChanged();
		listView.setSelection(listView.getCount() - 1);
	}

	/**
	 * Creates the temp folder if needed and a timestamped jpg target, storing it in uploadFile as
	 * a side effect before returning its file URI for the camera.
	 */
	private Uri getCaptureFilePath() {
		String savePath = Contant.IMG_TMP_PATH_IN_SDCARD;
		FileUtil.createSaveDir(savePath);
		String fileName = "taxapp_" + StringUtil.getTimeStap() + ".jpg";
		uploadFile = new File(savePath, fileName);
		Uri cropUri = Uri.fromFile(uploadFile);
		System.out.println(cropUri.toString());
		return cropUri;
	}



	/**
	 * 录制语音完成后的回调接口
	 * 
	 * 
	 */
	class RecordComplete implements AudioRecorderListener {

		@Override
		public void onRecordeComplete(String path, int duration) {
			// Proceeds when the path is non-empty or the duration is not -1.
			if (!"".equals(path) || duration != -1) {
				content = path;
				Message msg = new Message();
				msg.what = RECORD_SUCCESS;
				// Durations under one second count as 1000 ms; with integer division 2500 ms gives
				// 2 and 400 ms gives 1.
				int timeSecond = (int) Math.ceil(((duration < 1000) ? 1000
						: duration) / 1000);
				msg.obj = String.valueOf(timeSecond);

			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Press shows the recording tip and the pressed image; release restores them.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			send_talk_btn.setBackgroundResource(R.drawable.message_send_untalk);
			record_voice_tip.setVisibility(View.VISIBLE);
			break;
		case MotionEvent.ACTION_UP:
			send_talk_btn.setBackgroundResource(R.drawable.message_send_talk);
			record_voice_tip.setVisibility(View.GONE);
			// A negative Y means the finger was lifted above the button's top edge, which is
			// treated as cancelling the send.
			if(event.getY() < 0){
				ToastUtil.toastDialog(this, "取消发送！", 0);
			}
			break;
		}
		// Returning false leaves the event to the button's own handling.
		return false;
	}

}
