package com.sellaza.taxapp.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.share.OneKeyShareCallback;
import com.sellaza.taxapp.share.OnekeyShare;
import com.sellaza.taxapp.share.ShareContentCustomizeDemo;
import com.sellaza.taxapp.util.Contant;
import com.sellaza.taxapp.util.FileUtil;
import com.sellaza.taxapp.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Screen showing a QR code, with actions to save a bundled QR image to storage and to share a logo
 * with a download link.
 */
public class EtaxerManagerTwoCodeActivity extends BaseActivity implements View.OnClickListener {
	private ImageView main_head_left;
	private TextView main_head_title;
	private String shareTwoCode;
	private String logo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.etaxer_manager_two_code);
		// ShareSDK is initialised here, before the share button can reach showShare.
		ShareSDK.initSDK(getApplicationContext());
		initView();
	}

	private void initView() {
		main_head_title = (TextView) findViewById(R.id.main_head_title);
		main_head_left = (ImageView) findViewById(R.id.main_head_left);
		main_head_title.setText("e\u7a0e\u5b98\u4e8c\u7ef4\u7801");
		main_head_left.setOnClickListener(this);
		main_head_left.setVisibility(View.VISIBLE);
		// Runs on creation so the logo field holds a path before any share, since showShare passes
		// it as the image.
		initLogo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.main_head_left :
				finishActivity();
				break;
			default :
				break;
		}
	}

	public void saveSdcard(View view) {
		saveTwoCode();
	}

	public void shareTwoCode(View view) {
		showShare(false, null);
	}
	
	public void showShare(boolean silent,String platform) {
		OnekeyShare oks = new OnekeyShare();
		// logo image attached to the share
		oks.setImagePath(logo);
		oks.setTitle("e\u7a0e\u5b98,\u9080\u8bf7\u60a8");
		oks.setText("Hi\uff0c\u6211\u5728\u4f7f\u7528\u201ce\u7a0e\u5b98\u201d\uff0c\u5feb\u6765\u4f53\u9a8c\u79fb\u52a8\u529e\u7a0e\u7684\u8d34\u5fc3\u670d\u52a1\u5427!");
		oks.setUrl("http://www.download.example/app/yishuiguan/download.html");
		oks.setSilent(false);
		oks.setCallback(new OneKeyShareCallback(this));
		// lets each platform get its own share content
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.show(this);
	}
	/**
	 * Copies the bundled logo drawable to a PNG once; if the file already exists it is reused as
	 * is and never rewritten.
	 */
	public void initLogo(){
		String TwoCodeDir = Contant.ETAXER_PATH;
		FileUtil.createSaveDir(TwoCodeDir);
		logo = TwoCodeDir + "/etax_logos_s.png";
		File file = new File(logo);
		if (!file.exists()) {
			try {
				// On any failure the exception is only printed, the unwritten file is removed so
				// that the next start writes it again, and logo keeps the path of the absent file.
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.etax_logos_s);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
			}
		}
	}

	/**
	 * Saves the QR code image to the app's storage directory.
	 */
	public void saveTwoCode() {
		// Writes the QR drawable as a JPEG only when no file exists yet; an existing file is left
		// untouched and only the second toast is shown.
		String TwoCodeDir = Contant.ETAXER_PATH;
		FileUtil.createSaveDir(TwoCodeDir);
		shareTwoCode = TwoCodeDir + "/eshare_two_code.jpg";
		File file = new File(shareTwoCode);
		if (!file.exists()) {
			try {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.share_twocode);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				ToastUtil.toastDialog(
						EtaxerManagerTwoCodeActivity.this,
						"\u4fdd\u5b58\u5728\uff1a\nsdcard/etaxer/eshare_two_code.jpg",
						R.drawable.success);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed save leaves no file behind, so the next tap writes it again.
				file.delete();
				ToastUtil.toastDialog(EtaxerManagerTwoCodeActivity.this, "\u4fdd\u5b58\u5931\u8d25", R.drawable.error);
			}
		} else {
			ToastUtil.toastDialog(
					EtaxerManagerTwoCodeActivity.this,
					"\u5df2\u4fdd\u5b58\u5728\uff1a\nsdcard/etaxer/eshare_two_code.jpg",
					R.drawable.success);
		}
	}
}
