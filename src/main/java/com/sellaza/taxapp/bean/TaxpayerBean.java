/*
 * Serializable taxpayer row for a pick list: id, name, picture, and a selection flag that the list
 * can set directly or toggle on each tap.
 */
package com.sellaza.taxapp.bean;

import java.io.Serializable;

/**
 * 选择纳税人列表的一项
 */
public class TaxpayerBean implements Serializable {

	private String user_id;
	private String name;//纳税人名称
	/**
	 * Can be read, but this class has no setter for it.
	 */
	private String pic;
	private boolean isChecked;

	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPic() {
		return pic;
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
