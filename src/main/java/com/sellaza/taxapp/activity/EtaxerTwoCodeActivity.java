/*
 * Shows a QR code screen whose header arrow closes it. The download method opens a fixed web page,
 * and saveTwoCode writes the bundled QR drawable once as a JPEG into Contant.ETAXER_PATH,
 * reporting the result in a toast. Both take a View, which fits them to click handlers.
 */
package com.sellaza.taxapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.util.Contant;
import com.sellaza.taxapp.util.FileUtil;
import com.sellaza.taxapp.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;

public class EtaxerTwoCodeActivity extends BaseActivity implements View.OnClickListener {
	private ImageView main_head_left;
	private TextView main_head_title;
	/**
	 * Holds the full path of the saved image; only saveTwoCode sets or reads it.
	 */
	private String shareTwoCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.etaxer_two_code);
		initView();
	}

	private void initView() {
		main_head_title = (TextView) findViewById(R.id.main_head_title);
		main_head_left = (ImageView) findViewById(R.id.main_head_left);
		main_head_title.setText("e\u7a0e\u5ba2\u4e8c\u7ef4\u7801");
		main_head_left.setOnClickListener(this);
		// The arrow is made visible here, so the header's back button appears on this screen.
		main_head_left.setVisibility(View.VISIBLE);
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

	public void download(View view) {
		Intent intent = new Intent();
		// This string is the value of Intent.ACTION_VIEW, so the system picks an app, usually a
		// browser, to open the http link.
		intent.setAction("android.intent.action.VIEW");
		Uri contentUri = Uri.parse("http://www.download.example/app/jiangxi/download.html");
		intent.setData(contentUri);
		startActivity(intent);
	}

	public void saveTwoCode(View view) {

		// make sure the save directory exists
		String TwoCodeDir = Contant.ETAXER_PATH;
		FileUtil.createSaveDir(TwoCodeDir);
		shareTwoCode = TwoCodeDir + "/share_two_code1.jpg";
		File file = new File(shareTwoCode);
		// Written on the first tap that succeeds; later taps find the file and just show the
		// already-saved toast.
		if (!file.exists()) {
			try {
				// The empty file exists from this point, so an exception in any later step leaves
				// a file that the catch must delete.
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.share_twocode);
				FileOutputStream fos = new FileOutputStream(file);
				// Quality 100 is the highest JPEG quality; compress writes the encoded bitmap
				// straight into fos.
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				ToastUtil.toastDialog(
						EtaxerTwoCodeActivity.this,
						"\u4fdd\u5b58\u5728\uff1a\nsdcard/etaxer/share_two_code1.jpg",
						R.drawable.success);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed save leaves no file behind, so the next tap writes it again.
				file.delete();
				ToastUtil.toastDialog(EtaxerTwoCodeActivity.this, "\u4fdd\u5b58\u5931\u8d25", R.drawable.error);
			}
		} else {
			ToastUtil.toastDialog(
					EtaxerTwoCodeActivity.this,
					"\u5df2\u4fdd\u5b58\u5728\uff1a\nsdcard/etaxer/share_two_code1.jpg",
					R.drawable.success);
		}
	}
}
