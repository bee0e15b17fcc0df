/*
 * Pairs a message type's display text with an int kind, which stays 0 until setType is called.
 */
package com.sellaza.taxapp.bean;

/**
 * 发布信息的类型
 */
public class MessageBean {

	private String messageType;
	private int type;//0：其他，1：会议

	public String getMessageType() {
		return messageType;
	}
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
