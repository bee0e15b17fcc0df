/*
 * Serializable to-do entry for the home page: type, label, unread count, date, time, content and
 * permission, all kept as strings.
 */
package com.sellaza.taxapp.bean;

import java.io.Serializable;

/**
 * 首页待办：咨询、审批、私信反馈、投诉举报
 */
public class CommissionBean implements Serializable {

	/**
	 * Compared as text: "0" to "3" pick the kind, and any other value matches none of them.
	 */
	private String type;//0咨询 1审批 2私信反馈 3投诉举报
	private String typeLable;
	/**
	 * A count kept as a string, so a caller must parse it and handle null or non-numeric text
	 * itself.
	 */
	private String unreadconut;//未读条数
	private String date;
	private String time;
	private String content;
	private String jurisdiction;//1：有权限

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTypeLable() {
		return typeLable;
	}
	public void setTypeLable(String typeLable) {
		this.typeLable = typeLable;
	}
	public String getUnreadconut() {
		return unreadconut;
	}
	public void setUnreadconut(String unreadconut) {
		this.unreadconut = unreadconut;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getJurisdiction() {
		return jurisdiction;
	}
	public void setJurisdiction(String jurisdiction) {
		this.jurisdiction = jurisdiction;
	}
}
