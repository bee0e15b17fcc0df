/*
 * Reports a click on a button inside a list row to the row's owner.
 */
package com.sellaza.taxapp;

import android.view.View;

public interface IListItemButtonClick {
	public void onListBtnClick(View item, String tag, int position, int index);
}
