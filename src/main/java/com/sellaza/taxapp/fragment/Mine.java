/*
 * Shows the user's profile tab: name, phone and avatar come from shared preferences, and rows open
 * other activities with a custom transition. Tapping the avatar opens a full-screen popup that
 * starts the gallery or the camera through MainActivity.activity. The camera branch records its
 * target file in avatarFile. updata then sends avatarFile and the stored user_id as a multipart
 * request on a worker thread. The success listener shows the picture and saves its path under
 * "icons", so initView and freshview reload it, and either listener closes the spinner dialog that
 * updata opened.
 */
package com.sellaza.taxapp.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.activity.ConsultationHistrotyActivity;
import com.sellaza.taxapp.activity.EtaxerManagerTwoCodeActivity;
import com.sellaza.taxapp.activity.EtaxerTwoCodeActivity;
import com.sellaza.taxapp.activity.FeedbackDetailRecordActivity;
import com.sellaza.taxapp.activity.MainActivity;
import com.sellaza.taxapp.activity.NoticeActivity;
import com.sellaza.taxapp.activity.SetActivity;
import com.sellaza.taxapp.net.MultipartRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.BitmapUtil;
import com.sellaza.taxapp.util.Contant;
import com.sellaza.taxapp.util.FileUtil;
import com.sellaza.taxapp.util.Logger;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.ToastUtil;
import com.sellaza.taxapp.util.UIHelper;
import com.sellaza.taxapp.util.Util;
import com.sellaza.taxapp.view.CircularImage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Mine extends Fragment implements OnClickListener{

	private View mView;
	private CircularImage iv_HeadIcon;
	private PopupWindow popupWindow;
	private EtaxApplication app;
	private TextView mHeaderTitle;
	/**
	 * Set by getCaptureFilePath just before the camera starts; NetThread uploads it and the
	 * success listener decodes it, so both expect it to be non-null when updata runs.
	 */
	public File avatarFile;// 用于保存拍照
	private String user_name,mobile,icons;
	public String user_id;
	private TextView tv_name,tv_telephone;
	/**
	 * Assigned on every onCreateView, so it stays null until a view has been created and then
	 * points to the latest such fragment.
	 */
	public static Mine mine = null;
	private RelativeLayout relative1,relative2,relative3,relative4,relative5,relative6,relative7,rl_mine_collect,rl_mine_release,rl_mine_download;
	private SharedPreferencesUtils spUtils;
	private Context context;
	private ProgressDialog pdDialog;
	/**
	 * These codes go to startActivityForResult so the result handler can tell a camera shot from a
	 * gallery pick.
	 */
	private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
	private static final int REQUEST_CODE_GETIMAGE_FROMSDCARD = 2;
	private static final int REQUEST_CODE_GETIMAGE_BYCROP = 3;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mine = this;
		// The inflated view is cached, so initView runs once per fragment instance and later calls
		// return the same view with its listeners already set.
		if (mView == null) {
			mView = inflater.inflate(R.layout.main_tab_mine, null);
			initView(mView);
		}

		return mView;
	}

	public void initView(View contentView) {
		// The host activity serves as context; onClick later casts it to Activity to apply the
		// transition.
		context = getActivity();
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(context);
		app = (EtaxApplication) getActivity().getApplication();		
		user_name = spUtils.getString("user_name", "");
		mobile = spUtils.getString("mobile", "");
		iv_HeadIcon = (CircularImage) contentView.findViewById(R.id.ucenter_layout_head_picture);
		mHeaderTitle = (TextView) contentView.findViewById(R.id.main_head_title);
		mHeaderTitle.setText("个人中心");
		icons = spUtils.getString("icons", "");
		// An empty stored path skips decoding and leaves the layout's default head image in place.
		if(!TextUtils.isEmpty(icons)){
		Bitmap bit=BitmapFactory.decodeFile(icons);					
		iv_HeadIcon.setImageBitmap(bit);
		}
		iv_HeadIcon.setOnClickListener(new Myclick());
		rl_mine_release = (RelativeLayout) contentView.findViewById(R.id.rl_mine_release);
		rl_mine_release.setOnClickListener(this);
		tv_name = (TextView) contentView.findViewById(R.id.tv_name);
		tv_telephone = (TextView) contentView.findViewById(R.id.tv_telephone);
		tv_name.setText(" 姓名："+user_name);
		tv_telephone.setText(" 电话："+mobile);
		relative1 = (RelativeLayout) contentView.findViewById(R.id.relative1);
		relative2 = (RelativeLayout) contentView.findViewById(R.id.relative2);
		relative3 = (RelativeLayout) contentView.findViewById(R.id.relative3);
		relative4 = (RelativeLayout) contentView.findViewById(R.id.relative4);
		relative5 = (RelativeLayout) contentView.findViewById(R.id.relative5);
		relative6 = (RelativeLayout) contentView.findViewById(R.id.relative6);
		relative7 = (RelativeLayout) contentView.findViewById(R.id.relative7);
		relative1.setOnClickListener(this);
		relative2.setOnClickListener(this);
		relative3.setOnClickListener(this);
		relative4.setOnClickListener(this);
		relative5.setOnClickListener(this);
		relative6.setOnClickListener(this);
		relative7.setOnClickListener(this);
	}
	
	/**
	 * Returns a file Uri in the avatar directory and points avatarFile at it. Without an SD card
	 * it shows a toast and returns null, and that null is then passed to the camera as
	 * EXTRA_OUTPUT.
	 */
	private Uri getCaptureFilePath() {
		Uri uri = null;
		if (FileUtil.isSdcardAvailable()) {
			String saveDir = Contant.AVATAR_PATH_IN_SDCARD;

			// 创建目录
			FileUtil.createSaveDir(saveDir);
			// The millisecond timestamp gives each capture its own file name instead of reusing
			// one path.
			String fileName = "avatar_" + System.currentTimeMillis() + ".jpg";
			avatarFile = new File(saveDir, fileName);
			uri = Uri.fromFile(avatarFile);
		} else {
			UIHelper.ToastMessage(context, "请检查SD卡是否挂载", Toast.LENGTH_SHORT);
		}

		return uri;
	}
	/**
	 * Shows a non-cancelable spinner that blocks the screen until the success or error listener
	 * dismisses it, then starts the upload thread.
	 */
	public void updata(){
		pdDialog = new ProgressDialog(getActivity());
		pdDialog.setMessage("正在上传头像  ");
		pdDialog.setCancelable(false);
		pdDialog.setIndeterminate(false);
		pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置成旋转的圆圈进度
		pdDialog.show();
		// Tag 1 is the only value NetThread acts on.
		new Thread(new NetThread(1)).start();
	}
	
	/**
	 * Builds and queues the upload request off the UI thread; results come back through the Volley
	 * listeners below, not through this thread.
	 */
	class NetThread extends Thread {
		private int tag = 0;
		Message msg = new Message();

		private NetThread(int tag) {
			this.tag = tag;
		}

		public void run() {
			super.run();						
			// Read fresh on each run, so the upload carries whatever user id is currently stored.
			user_id=spUtils.getString("user_id");
			if(tag == 1){
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", user_id);
				// The form carries one field, user_id, and avatarFile is sent as the file part.
				MultipartRequest request = new MultipartRequest(URLs.getURL(app
						.getDomain(), "/jsp/upload/file_upload_for_e_app.jsp"),
						uploadSuccessListener(), requestErrorListener(),avatarFile,map);
				RequestManager.addRequest(request);
			}
	}
	}
	private Response.Listener<JSONObject> uploadSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override	
			public void onResponse(JSONObject jsonObj) {
				if (null != pdDialog) {
					pdDialog.dismiss();
				}
				// A missing "code" key becomes -1, so it fails the same way as any nonzero code;
				// only 0 counts as success.
				int code = jsonObj.optInt("code", -1);
				if (code == 0) {
					String filePath = avatarFile.getAbsolutePath();//加载本地图片--bitmap      
					Bitmap bit=BitmapUtil.getimage(filePath);
					iv_HeadIcon.setImageBitmap(bit);
					// Persisting the path lets initView and freshview show this avatar again
					// without another upload.
					spUtils.setValue("icons", filePath);		
					iv_HeadIcon.setImageBitmap(bit);
					ToastUtil.toastDialog(getActivity(), "修改头像成功",R.drawable.success);
				} else {
					Util.toastDialog(getActivity(), "修改头像失败",R.drawable.error,Toast.LENGTH_SHORT);
				}
			}
		};
	}

	private ErrorListener requestErrorListener() {
		return new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the spinner is closed and the error goes to UIHelper for the
				// user-facing tip; the avatar and "icons" stay unchanged.
				Logger.d("ysyc map", "error");
				if (null != pdDialog) {
					pdDialog.dismiss();
				}
				UIHelper.noNetworkTip(getActivity(), error);
			}
		};
	}
	
	/**
	 * Re-reads name, phone and avatar path from preferences into the existing views; if "icons" is
	 * empty the current image is left as it is.
	 */
	public void freshview(){
		user_name = spUtils.getString("user_name", "");
		mobile = spUtils.getString("mobile", "");
		tv_name.setText(" 姓名："+user_name);
		tv_telephone.setText(" 电话："+mobile);
		icons = spUtils.getString("icons", "");
		if(!TextUtils.isEmpty(icons)){
		Bitmap bit=BitmapFactory.decodeFile(icons);					
		iv_HeadIcon.setImageBitmap(bit);
		}
	}
	/**
	 * Opens the avatar-source popup anchored at the bottom of the clicked view and wires its three
	 * options.
	 */
	class Myclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			System.out.println("");
			View view = View.inflate(context, R.layout.user_center_head_select_mine, null);
			// The popup fills the screen and takes focus, so touches go to it rather than to the
			// fragment behind.
			popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setFocusable(true);
			view.setFocusableInTouchMode(true);
			ColorDrawable color = new ColorDrawable(R.color.half_transparent);
			popupWindow.setBackgroundDrawable(color);
			popupWindow.setAnimationStyle(R.style.mystyle);
			popupWindow.update();
			popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			// A touch on the popup's root view dismisses it and clears the field; returning false
			// leaves the touch unconsumed.
			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					popupWindow.dismiss();
					popupWindow = null;
					return false;
				}
			});
			RelativeLayout user_center_user_photo_rl = (RelativeLayout) view.findViewById(R.id.user_center_user_photo_rl);
			RelativeLayout ucenter_layout_collect_rl = (RelativeLayout) view.findViewById(R.id.ucenter_layout_collect_rl);
			RelativeLayout user_center_cancel_rl = (RelativeLayout) view.findViewById(R.id.user_center_cancel_rl);
			user_center_user_photo_rl.setOnClickListener(new OnPhotoClick(0));
			ucenter_layout_collect_rl.setOnClickListener(new OnPhotoClick(1));
			user_center_cancel_rl.setOnClickListener(new OnPhotoClick(2));
		}
	}
	/**
	 * One instance is created per popup option, and the tag fixed at construction selects its
	 * branch.
	 */
	class OnPhotoClick implements OnClickListener {
		private int tag;

		public OnPhotoClick(int tag) {
			this.tag = tag;
		}

		@Override
		public void onClick(View v) {

			switch (tag) {
			case 0:
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);// 从相册选择
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				// The gallery and camera screens are started from MainActivity.activity, so their
				// results go to that activity's onActivityResult, not to this fragment. Tag 0
				// opens the gallery under REQUEST_CODE_GETIMAGE_FROMSDCARD, tag 1 the camera under
				// REQUEST_CODE_GETIMAGE_BYCAMERA, and tag 2 only closes the popup.
				MainActivity.activity.startActivityForResult(intent,REQUEST_CODE_GETIMAGE_FROMSDCARD);
				popupWindow.dismiss();
				break;
			case 1:
				Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// getCaptureFilePath runs here, so avatarFile points at the new capture file
				// before the camera app writes to that Uri.
				intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, getCaptureFilePath());
				MainActivity.activity.startActivityForResult(intentPhoto,REQUEST_CODE_GETIMAGE_BYCAMERA);
				popupWindow.dismiss();
				break;
			case 2:
				popupWindow.dismiss();
				break;

			default:
				break;
			}
		}

	}
	/**
	 * Maps each row id to the activity it opens; relative1 and relative2 both open NoticeActivity
	 * without the tag extra.
	 */
	@Override
	public void onClick(View v) {
		// Ids with no matching branch leave intent null, so nothing is started.
		Intent intent = null;
		if(v.getId()==R.id.relative1){
			intent = new Intent(context,NoticeActivity.class);
		}
		else if(v.getId()==R.id.relative2){
			intent = new Intent(context,NoticeActivity.class);
		}
		else if(v.getId()==R.id.relative3){
			intent = new Intent(context,FeedbackDetailRecordActivity.class);
		}
		else if(v.getId()==R.id.relative4){
			intent = new Intent(context,ConsultationHistrotyActivity.class);
		}
		else if(v.getId()==R.id.relative5){
			intent = new Intent(context,EtaxerTwoCodeActivity.class);
		}
		else if(v.getId()==R.id.relative6){
			intent = new Intent(context,EtaxerManagerTwoCodeActivity.class);
		}
		else if(v.getId()==R.id.relative7){
			intent = new Intent(context,SetActivity.class);
		}
		else if(v.getId()==R.id.rl_mine_release){
			// tag 1 opens NoticeActivity on 发出的通知
			intent = new Intent(context,NoticeActivity.class).putExtra("tag", 1);
		}
		// The transition is applied right after startActivity so it affects that launch.
		if(intent != null){
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
		}
	}
}
