/*
 * Serializable consultation entry. It holds the id, sender, content, reply state, time, picture,
 * unread count and type as strings, plus two separate groups of name, content and flag for a left
 * side and a right side.
 */
package com.sellaza.taxapp.bean;

import java.io.Serializable;

/**
 * 咨询
 */
public class ConsultBean implements Serializable {

	private String consult_id;//咨询id
	private String send_name;//咨询人
	private String content;//咨询内容
	private String isreply;//是否回复
	private String sub_time;//提交时间
	private String pic;//咨询人头像
	/**
	 * Kept as a string, so a caller parses it and has to deal with null or non-numeric text.
	 */
	private String unreadcount;//未读条数
	/**
	 * Only "2" is given a meaning; compare it as text, since null and other values fall outside
	 * it.
	 */
	private String type;//2：图片
	private String leftName;
	private String leftContent;
	private String rightName;
	private String rightContent;
	/**
	 * left and right are separate flags that both start false. Nothing here stops them from both
	 * being true or both false, so the caller decides which side applies.
	 */
	private boolean left;
	private boolean right;

	public String getConsult_id() {
		return consult_id;
	}
	public void setConsult_id(String consult_id) {
		this.consult_id = consult_id;
	}
	public String getSend_name() {
		return send_name;
	}
	public void setSend_name(String send_name) {
		this.send_name = send_name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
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
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getUnreadcount() {
		return unreadcount;
	}
	public void setUnreadcount(String unreadcount) {
		this.unreadcount = unreadcount;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getLeftName() {
		return leftName;
	}
	public void setLeftName(String leftName) {
		this.leftName = leftName;
	}
	public String getLeftContent() {
		return leftContent;
	}
	public void setLeftContent(String leftContent) {
		this.leftContent = leftContent;
	}
	public String getRightName() {
		return rightName;
	}
	public void setRightName(String rightName) {
		this.rightName = rightName;
	}
	public String getRightContent() {
		return rightContent;
	}
	public void setRightContent(String rightContent) {
		this.rightContent = rightContent;
	}
	public boolean isLeft() {
		return left;
	}
	public void setLeft(boolean left) {
		this.left = left;
	}
	public boolean isRight() {
		return right;
	}
	public void setRight(boolean right) {
		this.right = right;
	}
}
