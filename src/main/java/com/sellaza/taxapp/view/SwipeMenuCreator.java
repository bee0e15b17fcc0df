package com.sellaza.taxapp.view;

/**
 * 为 SwipeMenuListView 的每一行创建侧滑菜单
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
