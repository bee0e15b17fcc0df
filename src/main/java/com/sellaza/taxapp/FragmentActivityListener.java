/*
 * Callbacks through which a fragment reports a new title or a selected tab to its host.
 */
package com.sellaza.taxapp;

public interface FragmentActivityListener {
	void onTitleChanged(String title);
	void onTabSelected(int tabId);
}
