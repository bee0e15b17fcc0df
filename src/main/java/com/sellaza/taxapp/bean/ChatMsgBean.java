/*
 * Holds the user, tax and question ids plus the content and date of one reply, filled only through
 * setters.
 */
package com.sellaza.taxapp.bean;

/**
 * 回复咨询后服务器返回的消息
 */
public class ChatMsgBean {

	private String userId;
	private String taxId;
	private String questionId;
	private String content;
	private String date;

	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setTaxId(String taxId) {
		this.taxId = taxId;
	}
	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDate(String date) {
		this.date = date;
	}
}
