package com.sellaza.taxapp.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 创建目录（含上级目录）
	 * 
	 * @param dir
	 */
	public static void createSaveDir(String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * SD卡是否挂载
	 * 
	 * @return
	 */
	public static boolean isSdcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 把图片保存为jpg文件
	 * 
	 * @param bitmap
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static File getFileFromBitmap(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Quality 100 keeps the most detail; JPEG has no alpha channel.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			// finally closes the stream even when compress or flush throws, and the exception
			// still reaches the caller.
			out.close();
		}
		return file;
	}

	/**
	 * file://开头的uri直接取路径，其它返回null
	 * 
	 * @param uri
	 * @return
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * 从媒体库查询图片路径，查不到返回""
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		// Starts as "", so a null cursor, an empty result or a null DATA value all return "",
		// unlike the null from getAbsolutePathFromNoStandardUri.
		String path = "";
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws IllegalArgumentException when the provider has no
				// DATA column.
				String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				if (data != null) {
					path = data;
				}
			}
			cursor.close();
		}
		return path;
	}
}
