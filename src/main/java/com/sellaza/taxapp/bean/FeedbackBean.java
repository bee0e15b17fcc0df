/*
 * Extends ComplainBean with the name of the person who forwarded it, which can only be set here.
 */
package com.sellaza.taxapp.bean;

/**
 * 私信反馈
 */
public class FeedbackBean extends ComplainBean {

	private String transimit_name;//转发人

	public void setTransimit_name(String transimit_name) {
		this.transimit_name = transimit_name;
	}
}
