/*
 * Shows a full-size image downloaded from the URL in the "filePath" extra and closes on any touch.
 * BigThread opens the connection and decodes the stream into the shared bitmap field off the main
 * thread. It then sends message 0 on success or 1 on an IOException to mHandler, which either sets
 * the bitmap on the ImageView or shows a no-data toast.
 */
package com.sellaza.taxapp.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.util.UIHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 当点击图片的时候显示图片的大图
 * 
 * 
 */
public class ShowBigImageActivity extends Activity {

	
	//布局
	private View view;
	// 传递的图片地址数据
	private String imagePath = null;
	// 图片控件
	private ImageView imageView = null;
	// Bitmap
	public Bitmap bitmap;
	//URL
	public URL url;
	

	/**
	 * 加载方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view=getLayoutInflater().inflate(R.layout.show_big_imageview, null);
		setContentView(view);
		// Any touch on the root view closes the screen at once, even while the download is still
		// running.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();//关闭该界面，返回到调用的界面
				return false;
			}
		});
		// 从意图中接收显示的图片
		imagePath = this.getIntent().getStringExtra("filePath");
		imageView = (ImageView) this.findViewById(R.id.iv_webview);
		new BigThread().start();

	}

	/*
	 * 请求网络的线程
	 */
	class BigThread extends Thread {


		/**
		 * 重写线程方法
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			try {
				// A null or malformed imagePath throws MalformedURLException, which is an
				// IOException, so that case ends at the toast.
				url = new URL(imagePath);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(0);// 0 表示不限制连接超时
				conn.setDoInput(true);
				conn.connect(); //建立http连接：
				InputStream is = conn.getInputStream(); //等待服务器相应：
				// decodeStream returns null for data it cannot decode. No exception is thrown, so
				// message 0 is still sent.
				bitmap = BitmapFactory.decodeStream(is); //数据流转换为位图：
				is.close(); //关闭数据流
			} catch (IOException e) {
				Message msg = new Message();
				msg.what=1;
				mHandler.sendMessage(msg);
				return;
			}
			Message msg = new Message();
			msg.what=0;
			mHandler.sendMessage(msg);
			super.run();
		}
	}
	
	/*
	 * 
	 * 更新界面的操作：
	 */
	private Handler mHandler=new Handler() {
		public void handleMessage(Message msg) {
			// Runs on the main thread. bitmap was written before the message was sent.
			if (msg.what==0) {
				imageView.setImageBitmap(bitmap);
			}else if(msg.what==1){
				UIHelper.ToastMessage(getApplicationContext(), getString(R.string.no_return_data), Toast.LENGTH_SHORT);
			}
		}
	};
	
}
