/*
 * Serializable address-book person. The ids, name, picture, mobile, state and unit are kept as
 * strings, plus a selection flag that the list either sets or toggles.
 */
package com.sellaza.taxapp.bean;

import java.io.Serializable;

/**
 * 通讯录里的一个人（本单位、下级单位、分组、纳税人）
 */
public class ChildBean implements Serializable {

	/**
	 * Holds the address_id instead when the person comes from a group, so the same getter can
	 * return two kinds of id.
	 */
	private String user_id;//用户id（分组里是address_id）
	private String name;//姓名
	private String pic;//头像
	private String mobile;//手机
	/**
	 * Compared as a string, and only "1" is given a meaning.
	 */
	private String state;//1：已开通
	private String taxstation_id;//所属单位id
	private String taxStationCode;//所属辖区编码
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
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getTaxstation_id() {
		return taxstation_id;
	}
	public void setTaxstation_id(String taxstation_id) {
		this.taxstation_id = taxstation_id;
	}
	public void setTaxStationCode(String taxStationCode) {
		this.taxStationCode = taxStationCode;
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
