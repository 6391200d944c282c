/*
 * A mutable record for one order. It holds ids, title, amounts, status, fields in a tui group,
 * five rmb amounts and a time, each reached through its own getter and setter. Nothing is computed
 * or checked, so the values stay consistent only if the code filling them in keeps them so.
 */
package com.dalnorel.model;

public class TgOrder {
	/**
	 * orderType is an unconstrained int that reads as 0 until it is set.
	 */
	private int orderType;
	/**
	 * Count, price and total fields (orderNum, orderDj, orderZj) are Strings, so a caller must
	 * parse them before any arithmetic. orderStaus keeps its spelling in both accessors.
	 */
	private String tgId, tgImageUrl, orderId, uid, orderSn, orderTitle, orderNum, orderDj, orderZj, orderStaus, comIdsString;
	/**
	 * These tui fields are independent Strings. Setting one does not touch isTui or any other
	 * field.
	 */
	private String yzNum, tuiNum, tuiInfo, tuiStatus;
	/**
	 * The accessors are isTui and setTui, so the boolean property is named tui, and it defaults to
	 * false.
	 */
	private boolean isTui;
	/**
	 * The five amounts are stored separately. Nothing here checks that they add up to orderZj or
	 * to each other.
	 */
	private String yzfRmb, yeRmb, dyRmb, zfbRmb, orderTime;
	
	public int getOrderType() {
		return orderType;
	}
	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}
	public String getTgId() {
		return tgId;
	}
	public void setTgId(String tgId) {
		this.tgId = tgId;
	}
	public String getTgImageUrl() {
		return tgImageUrl;
	}
	public void setTgImageUrl(String tgImageUrl) {
		this.tgImageUrl = tgImageUrl;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getComIdsString() {
		return comIdsString;
	}
	public void setComIdsString(String comIdsString) {
		this.comIdsString = comIdsString;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getOrderSn() {
		return orderSn;
	}
	public void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}
	public String getOrderTitle() {
		return orderTitle;
	}
	public void setOrderTitle(String orderTitle) {
		this.orderTitle = orderTitle;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	public String getOrderDj() {
		return orderDj;
	}
	public void setOrderDj(String orderDj) {
		this.orderDj = orderDj;
	}
	public String getOrderZj() {
		return orderZj;
	}
	public void setOrderZj(String orderZj) {
		this.orderZj = orderZj;
	}
	public String getOrderStaus() {
		return orderStaus;
	}
	public void setOrderStaus(String orderStaus) {
		this.orderStaus = orderStaus;
	}
	public String getYzNum() {
		return yzNum;
	}
	public void setYzNum(String yzNum) {
		this.yzNum = yzNum;
	}
	public String getTuiNum() {
		return tuiNum;
	}
	public void setTuiNum(String tuiNum) {
		this.tuiNum = tuiNum;
	}
	public boolean isTui() {
		return isTui;
	}
	public void setTui(boolean isTui) {
		this.isTui = isTui;
	}
	public String getTuiStatus() {
		return tuiStatus;
	}
	public void setTuiStatus(String tuiStatus) {
		this.tuiStatus = tuiStatus;
	}
	public String getTuiInfo() {
		return tuiInfo;
	}
	public void setTuiInfo(String tuiInfo) {
		this.tuiInfo = tuiInfo;
	}
	public String getYzfRmb() {
		return yzfRmb;
	}
	public void setYzfRmb(String yzfRmb) {
		this.yzfRmb = yzfRmb;
	}
	public String getYeRmb() {
		return yeRmb;
	}
	public void setYeRmb(String yeRmb) {
		this.yeRmb = yeRmb;
	}
	public String getDyRmb() {
		return dyRmb;
	}
	public void setDyRmb(String dyRmb) {
		this.dyRmb = dyRmb;
	}
	public String getZfbRmb() {
		return zfbRmb;
	}
	public void setZfbRmb(String zfbRmb) {
		this.zfbRmb = zfbRmb;
	}
	public String getOrderTime() {
		return orderTime;
	}
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
	
}
