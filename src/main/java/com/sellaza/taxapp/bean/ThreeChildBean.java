/*
 * Second-level row of a three-level list: a name, a toggled check flag, and its third-level rows.
 */
package com.sellaza.taxapp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 三级列表的第二级，带第三级的列表
 */
public class ThreeChildBean {

	private String name;
	private boolean isChecked;
	/**
	 * Starts empty, and the getter returns this same object, so callers add rows through the
	 * getter.
	 */
	private List<Child_ChildBean> child_ChildBeanList = new ArrayList<Child_ChildBean>();

	public String getName() {
		return name;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public List<Child_ChildBean> getChild_ChildBeanList() {
		return child_ChildBeanList;
	}
	/**
	 * 点击一次改变一次选中状态
	 */
	public void changeChecked() {
		isChecked = !isChecked;
	}
}
