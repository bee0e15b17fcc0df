/*
 * Carries one consultation record as plain string fields with getters and setters, doing no
 * parsing or checks, so flags, times and IDs stay as text the caller must interpret. It is
 * Serializable with no declared serialVersionUID, so Java derives the ID from the class shape, and
 * adding, removing or renaming a member changes it, which breaks reading objects written before.
 */
package com.sellaza.taxapp.bean;

import java.io.Serializable;

public class ComplainBean implements Serializable {

	private String content;//咨询内容
	/**
	 * Kept as a String rather than a boolean, so any test compares text, and an unset value is
	 * null.
	 */
	private String isreply;//是否回复
	private String sub_time;//提交时间
	private String send_name;//提交人
	private String title;//标题
	private String complain_id;//咨询id
	private String cate_name;
	private String ans_read;
	private String cate_id;
	private String ans_id;
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getIsreply() {
		return isreply;
	}
	public void setIsreply(String isreply) {
		this.isreply = isreply;
	}
	public String getSub_time() {
		return sub_time;
	}
	public void setSub_time(String sub_time) {
		this.sub_time = sub_time;
	}
	public String getSend_name() {
		return send_name;
	}
	public void setSend_name(String send_name) {
		this.send_name = send_name;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getComplain_id() {
		return complain_id;
	}
	public void setComplain_id(String complain_id) {
		this.complain_id = complain_id;
	}
	public String getCate_name() {
		return cate_name;
	}
	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}
	public String getAns_read() {
		return ans_read;
	}
	public void setAns_read(String ans_read) {
		this.ans_read = ans_read;
	}
	public String getCate_id() {
		return cate_id;
	}
	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}
	public String getAns_id() {
		return ans_id;
	}
	public void setAns_id(String ans_id) {
		this.ans_id = ans_id;
	}
	
	
}
