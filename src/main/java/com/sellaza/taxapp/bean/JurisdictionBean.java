/*
 * One menu permission row: menu id, name and parent id as strings, a permission mark, and a
 * selection flag that can be set or toggled.
 */
package com.sellaza.taxapp.bean;

/**
 * 菜单权限
 */
public class JurisdictionBean {

	private String menu_id;
	private String menu_name;
	/**
	 * Lets a caller group rows by matching this value to another row's menu_id.
	 */
	private String parent_id;
	private String jurisdiction;//1：有权限
	private boolean isChecked;

	public String getMenu_id() {
		return menu_id;
	}
	public void setMenu_id(String menu_id) {
		this.menu_id = menu_id;
	}
	public String getMenu_name() {
		return menu_name;
	}
	public void setMenu_name(String menu_name) {
		this.menu_name = menu_name;
	}
	public String getParent_id() {
		return parent_id;
	}
	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}
	public void setJurisdiction(String jurisdiction) {
		this.jurisdiction = jurisdiction;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean checked) {
		isChecked = checked;
	}
	/**
	 * 点击一次改变一次选中状态
	 */
	public void changeChecked() {
		isChecked = !isChecked;
	}
}
