package com.sellaza.taxapp;

import android.view.View;

public interface IListItemButtonClick {
	public void onListBtnClick(View view, String str, int tag, int pos);
}
