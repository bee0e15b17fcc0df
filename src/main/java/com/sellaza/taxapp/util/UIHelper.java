/*
 * Creates spinner dialogs, shows them only on an Activity and dismisses them defensively. It also
 * shows toasts, picking the network failure text from the Volley error type.
 */
package com.sellaza.taxapp.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * 界面帮助类：加载框、提示
 */
public class UIHelper {

	/**
	 * 显示加载框
	 * 
	 * @param context
	 * @return
	 */
	public static ProgressDialog showProgressDialog(Context context) {
		ProgressDialog pdDialog = new ProgressDialog(context);
		pdDialog.setMessage("正在加载...");
		// Back can close this dialog; the message dialog below sets false, so only code can close
		// that one.
		pdDialog.setCancelable(true);
		pdDialog.setIndeterminate(false);
		pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		show(context, pdDialog);
		return pdDialog;
	}

	/**
	 * 显示带提示信息的等待框
	 * 
	 * @param context
	 * @param msg
	 * @return
	 */
	public static ProgressDialog showProgressMessageDialog(Context context, String msg) {
		ProgressDialog pdDialog = new ProgressDialog(context);
		pdDialog.setMessage(msg);
		pdDialog.setCancelable(false);
		pdDialog.setIndeterminate(false);
		pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		show(context, pdDialog);
		return pdDialog;
	}

	// 对话框只能显示在Activity上
	private static void show(Context context, ProgressDialog pdDialog) {
		if (context instanceof Activity) {
			// A dialog built on another context is still returned but never shown, so a later
			// dismiss finds it not showing and does nothing.
			pdDialog.show();
		}
	}

	/**
	 * 关闭等待框
	 * 
	 * @param pdDialog
	 */
	public static void dissmissProgressDialog(ProgressDialog pdDialog) {
		try {
			if (pdDialog != null && pdDialog.isShowing()) {
				pdDialog.dismiss();
			}
		} catch (Exception e) {
			// Dismiss can throw when the window it belonged to is already gone; the error is only
			// printed.
			e.printStackTrace();
		}
	}

	/**
	 * Toast提示
	 * 
	 * @param context
	 * @param msg
	 * @param time
	 */
	public static void ToastMessage(Context context, String msg, int time) {
		Toast.makeText(context, msg, time).show();
	}

	/**
	 * 网络请求失败提示
	 * 
	 * @param context
	 * @param error
	 */
	public static void noNetworkTip(Context context, VolleyError error) {
		if (error instanceof TimeoutError) {
			ToastMessage(context, "网络连接超时，请稍后再试", Toast.LENGTH_SHORT);
		} else if (error instanceof ServerError) {
			ToastMessage(context, "服务器异常，请稍后再试", Toast.LENGTH_SHORT);
		} else {
			// Any other error, such as no connection, gets the check-your-network text.
			ToastMessage(context, "网络连接失败，请检查网络", Toast.LENGTH_SHORT);
		}
	}
}
