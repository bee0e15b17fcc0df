/*
 * Serializable row shared by several lists, carrying person, content, time, unit, title and type
 * strings plus a check flag that the list toggles.
 */
package com.sellaza.taxapp.bean;

import java.io.Serializable;

/**
 * 通用列表行：回复人、已读未读、我的发布等
 */
public class Bean implements Serializable {

	private String name;//姓名
	private String pic;//头像
	private String content;//内容
	private String time;//时间
	private String taxName;//单位
	private String articleTitle;//标题
	private String type;//类型
	private String typeLable;//类型名称
	/**
	 * Starts false and has no setter, so changeChecked is the only way to change it, and a second
	 * call undoes the first.
	 */
	private boolean isChecked;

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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTaxName() {
		return taxName;
	}
	public void setTaxName(String taxName) {
		this.taxName = taxName;
	}
	public String getArticleTitle() {
		return articleTitle;
	}
	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}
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
	public boolean isChecked() {
		return isChecked;
	}
	/**
	 * 点击一次改变一次选中状态
	 */
	public void changeChecked() {
		isChecked = !isChecked;
	}
}
