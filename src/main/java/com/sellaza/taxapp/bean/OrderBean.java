/*
 * Holds one booking record as plain fields with pass-through getters and setters, from slot and
 * contact details to reminder, comment and location data. Nothing here validates, parses or
 * derives a value: counts, codes and flags are kept as strings and coordinates as doubles, exactly
 * as set. The string fields default to null until set, while the three doubles default to 0.0.
 */
package com.sellaza.taxapp.bean;

import java.io.Serializable;

public class OrderBean implements Serializable{

	/**
	 * Fixed at 1 so serialized instances still match this class after compatible field changes;
	 * changing it makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	private String id;  
	private String userServerId;  
	private String orderService; //预约服务
	private String orderTime;  
	private String orderTax;//所属辖区
	
	private String orderLinkMan;//联系人
	private String orderTelephone;//联系人电话
	private String orderTaxer;//纳税人
	
	/**
	 * Both half-day counts are Strings, so arithmetic or comparison needs parsing first, and a
	 * null or non-numeric value will fail there rather than here.
	 */
	private String orderAmNum; // 上午预约数
	private String orderPmNum; // 下午预约数
	/**
	 * Compare as text, for example "1".equals(getOrderState()), since the codes are stored as
	 * strings and an unset state is null.
	 */
	private String orderState; // 是否放号 1是 2否  (页面中1，2全有效)
	private String orderServiceId; // 预约服务的id
	/**
	 * Stored in the same string-coded style: the slot is "1" or "2" only if the caller set it that
	 * way, as no check enforces the range.
	 */
	private String orderItemId; // 1,上午;2,下午
	private String orderWeek;// 1星期一
	private String orderNo;// 预约单号
	private String orderFailureReason;
	private String dateStatus;
	private String address;
	/**
	 * A double left unset reads as 0.0, which cannot be told apart from a real zero coordinate or
	 * distance.
	 */
	private double longitude; // 经度
	private double latitude; // 纬度
	private double distance; // 距离
	private String orderImageUrl;  
	/**
	 * The getter returns whatever was stored, null or empty included, so treating an empty value
	 * as zero comments is up to the reader.
	 */
	private String orderRemainComments;// 剩余评论数(返回空时,标记为0条)
	private String orderRemindId; 
	private String orderRemindStatus;
	private String orderRemindTitle;
	private String reservationId;  // 预约id(用于判断评论)
	private String tax_id;
	private String tax_name;
	private String taxpayer_number;
	private String taxpayers;
	private String evaluate_status;
	private String taxstation_code;//所属辖区编码
	public String getId() {
		return id;
	}
	/**
	 * id, userServerId, orderNo and reservationId are separate string fields, and none is derived
	 * from another, so each must be filled on its own.
	 */
	public void setId(String id) {
		this.id = id;
	}
	public String getUserServerId() {
		return userServerId;
	}
	public void setUserServerId(String userServerId) {
		this.userServerId = userServerId;
	}
	public String getOrderService() {
		return orderService;
	}
	public void setOrderService(String orderService) {
		this.orderService = orderService;
	}
	public String getOrderTime() {
		return orderTime;
	}
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
	public String getOrderTax() {
		return orderTax;
	}
	public void setOrderTax(String orderTax) {
		this.orderTax = orderTax;
	}
	public String getOrderLinkMan() {
		return orderLinkMan;
	}
	public void setOrderLinkMan(String orderLinkMan) {
		this.orderLinkMan = orderLinkMan;
	}
	public String getOrderTelephone() {
		return orderTelephone;
	}
	public void setOrderTelephone(String orderTelephone) {
		this.orderTelephone = orderTelephone;
	}
	public String getOrderTaxer() {
		return orderTaxer;
	}
	public void setOrderTaxer(String orderTaxer) {
		this.orderTaxer = orderTaxer;
	}
	public String getOrderAmNum() {
		return orderAmNum;
	}
	public void setOrderAmNum(String orderAmNum) {
		this.orderAmNum = orderAmNum;
	}
	public String getOrderPmNum() {
		return orderPmNum;
	}
	public void setOrderPmNum(String orderPmNum) {
		this.orderPmNum = orderPmNum;
	}
	public String getOrderState() {
		return orderState;
	}
	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}
	public String getOrderServiceId() {
		return orderServiceId;
	}
	public void setOrderServiceId(String orderServiceId) {
		this.orderServiceId = orderServiceId;
	}
	public String getOrderItemId() {
		return orderItemId;
	}
	public void setOrderItemId(String orderItemId) {
		this.orderItemId = orderItemId;
	}
	public String getOrderWeek() {
		return orderWeek;
	}
	public void setOrderWeek(String orderWeek) {
		this.orderWeek = orderWeek;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public String getOrderFailureReason() {
		return orderFailureReason;
	}
	public void setOrderFailureReason(String orderFailureReason) {
		this.orderFailureReason = orderFailureReason;
	}
	public String getOrderRemindId() {
		return orderRemindId;
	}
	public void setOrderRemindId(String orderRemindId) {
		this.orderRemindId = orderRemindId;
	}
	public String getOrderRemindStatus() {
		return orderRemindStatus;
	}
	public void setOrderRemindStatus(String orderRemindStatus) {
		this.orderRemindStatus = orderRemindStatus;
	}
	public String getOrderRemindTitle() {
		return orderRemindTitle;
	}
	public void setOrderRemindTitle(String orderRemindTitle) {
		this.orderRemindTitle = orderRemindTitle;
	}
	public String getReservationId() {
		return reservationId;
	}
	public void setReservationId(String reservationId) {
		this.reservationId = reservationId;
	}
	public String getOrderRemainComments() {
		return orderRemainComments;
	}
	public void setOrderRemainComments(String orderRemainComments) {
		this.orderRemainComments = orderRemainComments;
	}
	public String getOrderImageUrl() {
		return orderImageUrl;
	}
	public void setOrderImageUrl(String orderImageUrl) {
		this.orderImageUrl = orderImageUrl;
	}
	public double getDistance() {
		return distance;
	}
	/**
	 * Stores the given value unchanged; no code here computes distance from latitude and
	 * longitude, so it reflects only what a caller set.
	 */
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTax_name() {
		return tax_name;
	}
	public void setTax_name(String tax_name) {
		this.tax_name = tax_name;
	}
	public String getTax_id() {
		return tax_id;
	}
	public void setTax_id(String tax_id) {
		this.tax_id = tax_id;
	}
	public String getTaxpayer_number() {
		return taxpayer_number;
	}
	public void setTaxpayer_number(String taxpayer_number) {
		this.taxpayer_number = taxpayer_number;
	}
	public String getTaxpayers() {
		return taxpayers;
	}
	public void setTaxpayers(String taxpayers) {
		this.taxpayers = taxpayers;
	}
	public String getEvaluate_status() {
		return evaluate_status;
	}
	public void setEvaluate_status(String evaluate_status) {
		this.evaluate_status = evaluate_status;
	}
	public String getDateStatus() {
		return dateStatus;
	}
	public void setDateStatus(String dateStatus) {
		this.dateStatus = dateStatus;
	}
	public String getTaxstation_code() {
		return taxstation_code;
	}
	/**
	 * Like every setter here, it replaces the field with no trimming or validation, so an empty
	 * string is stored as empty, not null.
	 */
	public void setTaxstation_code(String taxstation_code) {
		this.taxstation_code = taxstation_code;
	}









}
