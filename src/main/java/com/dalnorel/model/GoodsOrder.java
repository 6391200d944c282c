/*
 * Serializable snapshot of one shop order: ids, status codes, times, money values, the shipping
 * address, courier details and the goods. Prices and freight are numeric strings, while balance,
 * discount and extra cash are floats. The class does no arithmetic between them. The address is
 * held twice, as three flat strings and as an Address object, and neither is filled from the
 * other. Each setter stores its value as given.
 */
package com.dalnorel.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shop order. Serializable because it travels as the "order_info" extra, so Address and Goods
 * must be too. firstGoods is set on its own and is not taken from goodsList.
 */
public class GoodsOrder implements Serializable {
	/**
	 * Fixed at 1L so an order serialized into an extra reads back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String orderId;
	// 拼团id
	private String orderPtId;
	// 1未付款，2已付款，3已发货
	private int clientOrderType;
	// 1为可评价
	private int fahuoStatus;
	private String createTime;
	private String payTime;
	// 订单价格（数字字符串）
	private String orderPrice;
	// 需额外支付的现金
	private float otherPayNum;
	/**
	 * Set on its own; nothing here computes it from goodsList.size().
	 */
	private int goodsCount;
	// 运费（数字字符串）
	private String yunfei;
	// 用户余额
	private float userMoney;
	// 抵用金额
	private float diyongMoney;
	/**
	 * These three flat strings are separate from orderAddress and are not kept in step with it.
	 */
	private String addressName;
	private String addressPhone;
	private String addressDesc;
	// 快递名称
	private String kdName;
	// 快递单号
	private String kdNum;
	/**
	 * Set independently of orderAddress, so it can read false while orderAddress is non-null, or
	 * the reverse.
	 */
	private boolean isHasAddress;
	private Address orderAddress;
	// 列表显示的第一个商品
	private Goods firstGoods;
	/**
	 * Starts as an empty list, so a new order never returns null from getGoodsList unless
	 * setGoodsList stores null.
	 */
	private ArrayList<Goods> goodsList = new ArrayList<Goods>();

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderPtId() {
		return orderPtId;
	}

	public void setOrderPtId(String orderPtId) {
		this.orderPtId = orderPtId;
	}

	public int getClientOrderType() {
		return clientOrderType;
	}

	public void setClientOrderType(int clientOrderType) {
		this.clientOrderType = clientOrderType;
	}

	public int getFahuoStatus() {
		return fahuoStatus;
	}

	public void setFahuoStatus(int fahuoStatus) {
		this.fahuoStatus = fahuoStatus;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public float getOtherPayNum() {
		return otherPayNum;
	}

	public void setOtherPayNum(float otherPayNum) {
		this.otherPayNum = otherPayNum;
	}

	public int getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}

	public String getYunfei() {
		return yunfei;
	}

	public void setYunfei(String yunfei) {
		this.yunfei = yunfei;
	}

	public float getUserMoney() {
		return userMoney;
	}

	public void setUserMoney(float userMoney) {
		this.userMoney = userMoney;
	}

	public float getDiyongMoney() {
		return diyongMoney;
	}

	public void setDiyongMoney(float diyongMoney) {
		this.diyongMoney = diyongMoney;
	}

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	public String getAddressPhone() {
		return addressPhone;
	}

	public void setAddressPhone(String addressPhone) {
		this.addressPhone = addressPhone;
	}

	public String getAddressDesc() {
		return addressDesc;
	}

	public void setAddressDesc(String addressDesc) {
		this.addressDesc = addressDesc;
	}

	public String getKdName() {
		return kdName;
	}

	public void setKdName(String kdName) {
		this.kdName = kdName;
	}

	public String getKdNum() {
		return kdNum;
	}

	public void setKdNum(String kdNum) {
		this.kdNum = kdNum;
	}

	public boolean isHasAddress() {
		return isHasAddress;
	}

	public void setHasAddress(boolean isHasAddress) {
		this.isHasAddress = isHasAddress;
	}

	public Address getOrderAddress() {
		return orderAddress;
	}

	public void setOrderAddress(Address orderAddress) {
		this.orderAddress = orderAddress;
	}

	public Goods getFirstGoods() {
		return firstGoods;
	}

	public void setFirstGoods(Goods firstGoods) {
		this.firstGoods = firstGoods;
	}

	/**
	 * Returns the stored list itself, so adding or removing items through it changes this order.
	 */
	public ArrayList<Goods> getGoodsList() {
		return goodsList;
	}

	/**
	 * Stores the given reference without a copy; later changes to the caller's list show up here.
	 */
	public void setGoodsList(ArrayList<Goods> goodsList) {
		this.goodsList = goodsList;
	}
}
