/*
 * Serializable notice or meeting as NoticeAdapter shows it: id, content, publishing unit, time,
 * read mark and type, all kept as strings.
 */
package com.sellaza.taxapp.bean;

import java.io.Serializable;

/**
 * 通知/会议
 */
public class NoticeBean implements Serializable {

	private String notice_id;
	private String content;
	private String taxName;//发布单位
	private String time;//发布时间
	/**
	 * NoticeAdapter shows its unread mark only for "0"; null or any other value counts as read
	 * there.
	 */
	private String isread;//是否已读
	/**
	 * NoticeAdapter titles "0" as a meeting, "2" as an internal notice, and anything else as a
	 * taxpayer notice.
	 */
	private String type;//0：会议，2：不能回复

	public String getNotice_id() {
		return notice_id;
	}
	public void setNotice_id(String notice_id) {
		this.notice_id = notice_id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTaxName() {
		return taxName;
	}
	public void setTaxName(String taxName) {
		this.taxName = taxName;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getIsread() {
		return isread;
	}
	public void setIsread(String isread) {
		this.isread = isread;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
