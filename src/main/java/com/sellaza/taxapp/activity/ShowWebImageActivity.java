/*
 * Shows a full-size image from the URL in the "image" extra, with a spinner shown while it loads,
 * and closes when the image is touched. NetImageThread calls loadImageFromUrl off the main thread
 * and sends 1 if a drawable came back, otherwise 0. handler dismisses the spinner and then either
 * shows the bitmap or shows a toast and closes.
 */
package com.sellaza.taxapp.activity;

import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sellaza.taxapp.R;

import java.io.InputStream;
import java.net.URL;

/**
 * 当点击图片的时候显示图片的大图
 * 
 * 
 */
public class ShowWebImageActivity extends BaseActivity {
	// 传递的图片地址数据
	private String imagePath = null;
	// 图片控件
	private ImageView imageView = null;
	//加载
	private Drawable drawable = null;
	// 进度
	private ProgressDialog pdDialog;
	
	/**
	 * 加载方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_web_imageview);
		// 从意图中接收显示的图片
		imagePath = this.getIntent().getStringExtra("image");
		imageView = (ImageView) this.findViewById(R.id.iv_webview);
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();//关闭该界面，返回到调用的界面
				return false;
			}
		});
		pdDialog = new ProgressDialog(this);
		pdDialog.setMessage("正在加载...");
		// The spinner can be cancelled with back, but that does not stop the download thread.
		pdDialog.setCancelable(true);
		pdDialog.setIndeterminate(false);
		pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdDialog.show();
		new Thread(new NetImageThread()).start();
	}

	
	/**
	 * 请求
	 */
	public Drawable loadImageFromUrl(String url) {
		URL imageUrl;
		try {
			imageUrl = new URL(url);
			// Any failure is caught and drawable keeps its previous value, null on the first load.
			drawable = Drawable.createFromStream((InputStream) imageUrl.getContent(),"src");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}
	
	/**
	 * 消息机制
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				pdDialog.dismiss();
				// Reads the field drawable set by loadImageFromUrl; the cast expects the stream to have
				// decoded into a BitmapDrawable.
				imageView.setImageBitmap(((BitmapDrawable) drawable).getBitmap());
			}else{
				// A failed load shows the toast and also closes the screen.
				pdDialog.dismiss();
				toast("加载失败！！！");
				finish();
			}
			
		};
	};

	
	/**
	 * 线程
	 */
	class NetImageThread extends Thread{
		/**
		 * The message is created along with the thread object and sent once at the end of run.
		 */
		Message msg =new Message();
		@Override
		public void run() {
			// This local shadows the field but holds the same object that loadImageFromUrl
			// returned. The null check alone decides which message is sent.
			Drawable drawable=loadImageFromUrl(imagePath);
			if (drawable != null) {
				msg.what=1;
			}else{
				msg.what=0;
			}
			handler.sendMessage(msg);
		}
	}
	
}
