package com.sellaza.taxapp.util;

import android.os.Environment;

/**
 * 常量：SD卡上的保存目录
 */
public class Contant {
	// 应用目录，以"/"结尾
	public static final String ETAXER_PATH = Environment.getExternalStorageDirectory().getPath() + "/etaxer/";
	// 头像目录
	public static final String AVATAR_PATH_IN_SDCARD = ETAXER_PATH + "avatar";
	// 拍照、压缩图片的临时目录
	public static final String IMG_TMP_PATH_IN_SDCARD = ETAXER_PATH + "tmp";
}
