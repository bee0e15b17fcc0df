/*
 * Rewrites a share intent in place, putting the subject on its own line above the text.
 */
package com.sellaza.taxapp.share;

import android.content.Intent;

/**
 * Stands in for the per-platform content hook of a share SDK that cannot be had. With Android's
 * share chooser the target app is only known after the content is fixed, so the change applies to
 * every target: chat apps show no subject, so the title goes in front of the text.
 */
public class ShareContentCustomizeDemo {

	public void onShare(Intent intent) {
		String title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
		String text = intent.getStringExtra(Intent.EXTRA_TEXT);
		// If either extra is missing the intent is left as it is; for example "T" and "B" become
		// "T\nB".
		if (title != null && text != null) {
			intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + text);
		}
	}
}
