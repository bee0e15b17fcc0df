/*
 * Collects share fields through setters and sends them in show. show builds one ACTION_SEND intent
 * and lets the optional customize hook rewrite it. It then wraps the intent in a chooser headed
 * with the same title and reports a launch failure to the optional callback. The setters may be
 * called in any order before show; unset fields go out as null extras.
 */
package com.sellaza.taxapp.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

/**
 * Stands in for the one-key share dialog of a share SDK that cannot be had: what the caller sets
 * (title, text, url, image) goes to Android's own share chooser (Intent.ACTION_SEND), where the
 * user picks the app to share with.
 */
public class OnekeyShare {
	private String title;
	private String text;
	private String url;
	private String imagePath;
	private OneKeyShareCallback callback;
	private ShareContentCustomizeDemo customizeCallback;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * 分享的链接，跟在文字后面
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 本地图片路径
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * false: the user picks where to share. There are no targets known in advance to share to
	 * silently, so the chooser is shown either way.
	 */
	public void setSilent(boolean silent) {
	}

	public void setCallback(OneKeyShareCallback callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeDemo customizeCallback) {
		this.customizeCallback = customizeCallback;
	}

	public void show(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The title also heads the chooser below; the text becomes, for example, "Tax news"
		// followed by one space and the url.
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// ACTION_SEND has no field of its own for a link
		intent.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
		// A file:// Uri may leave the app only before Android 7 (FileUriExposedException since),
		// so the image goes along only there.
		if (imagePath != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.N
				&& new File(imagePath).exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		}
		if (customizeCallback != null) {
			// Runs after all extras are set, so the hook sees the final subject and text, and
			// before the chooser wraps the intent.
			customizeCallback.onShare(intent);
		}
		Intent chooser = Intent.createChooser(intent, title);
		if (!(context instanceof Activity)) {
			// A context that is not an Activity needs a new task to start the chooser.
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			// no share chooser on the device
			if (callback != null) {
				callback.onError();
			}
		}
	}
}
