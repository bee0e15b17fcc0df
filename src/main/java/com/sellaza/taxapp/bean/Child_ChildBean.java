/*
 * Third-level list row: a name, which has no setter here, and a check flag flipped only by
 * changeChecked.
 */
package com.sellaza.taxapp.bean;

/**
 * 三级列表的第三级
 */
public class Child_ChildBean {

	private String name;
	private boolean isChecked;

	public String getName() {
		return name;
	}
	public boolean isChecked() {
		return isChecked;
	}
	/**
	 * 点击一次改变一次选中状态
	 */
	public void changeChecked() {
		isChecked = !isChecked;
	}
}
