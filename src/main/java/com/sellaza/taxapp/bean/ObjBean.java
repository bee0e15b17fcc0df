/*
 * One search hit: id, type code and name, notice kind, content, time, publisher, answer id, audit
 * state and category, all strings, with shareName able only to be set.
 */
package com.sellaza.taxapp.bean;

/**
 * 搜索结果的一项
 */
public class ObjBean {

	private String id;
	/**
	 * Compared as text; the listed codes run from "1" to "5", and anything else, null included,
	 * matches none of them.
	 */
	private String type;//1咨询 2申请 3投诉建议 4意见建议表扬 5通知
	private String typeName;
	private String typenotice;//通知类型
	private String content;
	/**
	 * A time string kept as received; any parsing or formatting is left to the caller.
	 */
	private String sub_time;
	private String shareName;//发布人
	private String ans_id;
	private String shzt;//审核状态
	private String classid;//分类id
	private String cate_name;//分类名称

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getTypenotice() {
		return typenotice;
	}
	public void setTypenotice(String typenotice) {
		this.typenotice = typenotice;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSub_time() {
		return sub_time;
	}
	public void setSub_time(String sub_time) {
		this.sub_time = sub_time;
	}
	public void setShareName(String shareName) {
		this.shareName = shareName;
	}
	public String getAns_id() {
		return ans_id;
	}
	public void setAns_id(String ans_id) {
		this.ans_id = ans_id;
	}
	public String getShzt() {
		return shzt;
	}
	public void setShzt(String shzt) {
		this.shzt = shzt;
	}
	public String getClassid() {
		return classid;
	}
	public void setClassid(String classid) {
		this.classid = classid;
	}
	public String getCate_name() {
		return cate_name;
	}
	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}
}
