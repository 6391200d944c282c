/*
 * Plain bean for one order row in a list: ids, serial number, recipient, price, status text, time,
 * payment method and its goods. isShow keeps the row's expanded state in the model itself. Values
 * are stored as given and nothing is derived.
 */
package com.dalnorel.model;

import java.util.ArrayList;

public class Order {
	private String orderId;
	private String orderSn;
	// 收货人
	private String orderUserName;
	private String orderPrice;
	private String statusString;
	private String orderTime;
	/**
	 * The payment method is stored both as an id and as a display name, set independently.
	 */
	private String payId;
	private String payName;
	// 列表中是否展开
	private boolean isShow;
	/**
	 * Has no initializer, unlike GoodsOrder.goodsList, so it is null until setGoodsList is called;
	 * callers must check before iterating.
	 */
	private ArrayList<Goods> goodsList;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}

	public String getOrderUserName() {
		return orderUserName;
	}

	public void setOrderUserName(String orderUserName) {
		this.orderUserName = orderUserName;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getStatusString() {
		return statusString;
	}

	public void setStatusString(String statusString) {
		this.statusString = statusString;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getPayId() {
		return payId;
	}

	public void setPayId(String payId) {
		this.payId = payId;
	}

	public String getPayName() {
		return payName;
	}

	public void setPayName(String payName) {
		this.payName = payName;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public ArrayList<Goods> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(ArrayList<Goods> goodsList) {
		this.goodsList = goodsList;
	}
}
