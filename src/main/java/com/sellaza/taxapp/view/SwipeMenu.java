package com.sellaza.taxapp.view;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单：菜单项从左到右排列
 */
public class SwipeMenu {
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
