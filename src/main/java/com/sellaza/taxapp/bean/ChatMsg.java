/*
 * Display state of one chat message. It holds text fields for the id, name, date, content and
 * footer, a content type and a voice-load step kept as strings, a voice length, four view flags,
 * and an optional topic list. Everything is read and written through plain getters and setters.
 */
package com.sellaza.taxapp.bean;

import java.util.List;

public class ChatMsg {

	private String id;//消息id
	private String name;
	private String date;
	private String content;
	private String contentFooter;
	/**
	 * Defaults to "1", so a message built without setType is treated as text.
	 */
	private String type = "1";//1：文字，2：图片，3：语音
	/**
	 * Starts at "0", which is neither listed step, so a new message has no voice load in progress.
	 */
	private String step = "0";//语音加载步骤  1：开始加载，2：结束加载
	private String voiceTime;
	/**
	 * Defaults to true; only setComMeg changes it.
	 */
	private boolean isComMeg = true;
	/**
	 * isShowTime, isNeedBack and isShowLoading all start false and change only through their
	 * setters.
	 */
	private boolean isShowTime = false;
	private boolean isNeedBack = false;
	private boolean isShowLoading = false;
	/**
	 * Stays null until setTopicList is called. The getter returns the same list object, so changes
	 * made through it affect this message.
	 */
	private List<EchatMsgBean.EChatMessage> topicList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isComMeg() {
		return isComMeg;
	}

	public void setComMeg(boolean isComMeg) {
		this.isComMeg = isComMeg;
	}

	public boolean isShowTime() {
		return isShowTime;
	}

	public void setShowTime(boolean isShowTime) {
		this.isShowTime = isShowTime;
	}

	public boolean isNeedBack() {
		return isNeedBack;
	}

	public void setNeedBack(boolean isNeedBack) {
		this.isNeedBack = isNeedBack;
	}

	public List<EchatMsgBean.EChatMessage> getTopicList() {
		return topicList;
	}

	public void setTopicList(List<EchatMsgBean.EChatMessage> topicList) {
		this.topicList = topicList;
	}

	public String getType() {
		return type;
	}

	/**
	 * Accepts any string; only "1", "2" and "3" are listed, and nothing here checks the value
	 * against them.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public boolean isShowLoading() {
		return isShowLoading;
	}

	public void setShowLoading(boolean isShowLoading) {
		this.isShowLoading = isShowLoading;
	}

	public String getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(String voiceTime) {
		this.voiceTime = voiceTime;
	}

	public String getStep() {
		return step;
	}

	/**
	 * Accepts any string, so a caller can set "0" again after a load.
	 */
	public void setStep(String step) {
		this.step = step;
	}

	public String getContentFooter() {
		return contentFooter;
	}

	public void setContentFooter(String contentFooter) {
		this.contentFooter = contentFooter;
	}
}
