/*
 * Decodes and rescales bitmaps. getimage samples a file down by powers of two until it fits
 * 480×800, and zoomImage stretches a bitmap to an exact size.
 */
package com.sellaza.taxapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;

/**
 * 图片处理
 */
public class BitmapUtil {
	// getimage 压缩后的最大宽高
	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;

	/**
	 * 图片加载的解码参数，节省内存
	 * 
	 * @return
	 */
	public static BitmapFactory.Options getOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return options;
	}

	/**
	 * 按比例压缩读取本地图片
	 * 
	 * @param srcPath
	 * @return
	 */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 先只读取宽高
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int scale = 1;
		// Example: a 2000×3000 image tries scales 1, 2 and 4, each still too large, and stops at
		// 8, decoding to 250×375.
		while (options.outWidth / scale > MAX_WIDTH || options.outHeight / scale > MAX_HEIGHT) {
			scale *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(srcPath, options);
	}

	/**
	 * 读取原图
	 * 
	 * @param file
	 * @return
	 */
	public static Bitmap getBitmapFromFileNoSize(File file) {
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * 缩放图片到指定宽高
	 * 
	 * @param bgimage
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		// Width and height scale separately, so the aspect ratio is not kept: 200×100 to 100×100
		// uses factors 0.5 and 1.0.
		matrix.postScale((float) newWidth / width, (float) newHeight / height);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
	}
}
