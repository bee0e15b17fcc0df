/*
 * Serializable holder of one approval request: sender, taxpayer name and code, unit, submit time
 * and audit state, all kept as strings.
 */
package com.sellaza.taxapp.bean;

import java.io.Serializable;

/**
 * 审批
 */
public class ApprovalBean implements Serializable {

	private String audit_id;//审批id
	private String send_name;//申请人
	private String taxpayer_name;//纳税人名称
	private String taxpayer_code;//纳税人识别号
	private String taxstation_name;//所属单位
	private String time;//提交时间
	/**
	 * Compared as text, so a caller checks for "0", "1" or "2"; null or any other value matches
	 * none of the listed states.
	 */
	private String type;//审核状态 0：待审批，1：已通过，2：未通过

	public String getAudit_id() {
		return audit_id;
	}
	public void setAudit_id(String audit_id) {
		this.audit_id = audit_id;
	}
	public String getSend_name() {
		return send_name;
	}
	public void setSend_name(String send_name) {
		this.send_name = send_name;
	}
	public String getTaxpayer_name() {
		return taxpayer_name;
	}
	public void setTaxpayer_name(String taxpayer_name) {
		this.taxpayer_name = taxpayer_name;
	}
	public String getTaxpayer_code() {
		return taxpayer_code;
	}
	public void setTaxpayer_code(String taxpayer_code) {
		this.taxpayer_code = taxpayer_code;
	}
	public String getTaxstation_name() {
		return taxstation_name;
	}
	public void setTaxstation_name(String taxstation_name) {
		this.taxstation_name = taxstation_name;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
