/*
 * Holds the empty EChatMessage type that ChatMsg uses for its topic list.
 */
package com.sellaza.taxapp.bean;

/**
 * 聊天消息附带的话题
 */
public class EchatMsgBean {

	public static class EChatMessage {
	}
}
