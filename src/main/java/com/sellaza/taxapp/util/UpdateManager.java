package com.sellaza.taxapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 版本更新：向服务器查询最新版本，有新版本时提示下载
 */
public class UpdateManager {
	// 当前安装的版本名
	public static String curVersionName = "";

	private static UpdateManager updateManager;

	public static UpdateManager getInstance() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查更新
	 * 
	 * @param context
	 * @param isShowMsg
	 *            是否提示（手动检查时提示"已经是最新版本"）
	 */
	public void checkAppUpdate(Context context, boolean isShowMsg) {
		getCurrentVersion(context);
		Map<String, String> map = new HashMap<String, String>();
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(
				URLs.getURL(EtaxApplication.getInstance().getDomain(), "/v2/console/get_app_version"),
				requestSuccessListener(context, isShowMsg), requestErrorListener(context, isShowMsg), map);
		RequestManager.addRequest(request);
	}

	// 获取当前版本
	private void getCurrentVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			curVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
	}

	private Response.Listener<JSONObject> requestSuccessListener(final Context context, final boolean isShowMsg) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				if (context instanceof Activity && ((Activity) context).isFinishing()) {
					return;
				}
				if (jsonObj.optInt("code", -1) != 0) {
					if (isShowMsg) {
						Util.toastDialog(context, "检查更新失败", R.drawable.error, Toast.LENGTH_SHORT);
					}
					return;
				}
				String versionName = jsonObj.optString("version_name");
				if (isNewer(versionName, curVersionName)) {
					showNoticeDialog(context, versionName, jsonObj.optString("download_url"),
							jsonObj.optString("update_log"));
				} else if (isShowMsg) {
					Util.toastDialog(context, "已经是最新版本", R.drawable.success, Toast.LENGTH_SHORT);
				}
			}
		};
	}

	private Response.ErrorListener requestErrorListener(final Context context, final boolean isShowMsg) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("UpdateManager", "check update error");
				if (isShowMsg) {
					UIHelper.noNetworkTip(context, error);
				}
			}
		};
	}

	// 提示有新版本，下载时用浏览器打开下载地址
	private void showNoticeDialog(final Context context, String versionName, final String downloadUrl,
			String updateLog) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("发现新版本 " + versionName);
		builder.setMessage(updateLog);
		builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 按"."分段比较版本号，newVersion更大时返回true
	private boolean isNewer(String newVersion, String oldVersion) {
		String[] news = newVersion.split("\\.");
		String[] olds = oldVersion == null ? new String[0] : oldVersion.split("\\.");
		for (int i = 0; i < Math.max(news.length, olds.length); i++) {
			int n = i < news.length ? toNumber(news[i]) : 0;
			int o = i < olds.length ? toNumber(olds[i]) : 0;
			if (n != o) {
				return n > o;
			}
		}
		return false;
	}

	private int toNumber(String part) {
		String digits = part.replaceAll("\\D", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}
}
