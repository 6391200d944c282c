/*
 * Serializable bean for one group-buy team: team id, leader name and avatar, times, remaining and
 * total member counts, the goods shown, and flags for whether the team is running and whether the
 * current user has joined. The counts are set separately; nothing here computes shengYuNum from
 * allNum or the size of joinUserList. Its lists hold Goods and SimpleUserInfo, so both of those
 * must stay Serializable for an instance to serialize.
 */
package com.dalnorel.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group-buy team. Serializable because Goods, which is, holds a list of these. Both lists start
 * empty, not null.
 */
public class PtOrderInfo implements Serializable {
	/**
	 * Fixed at 1L so instances serialized inside Goods still read back after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	// 拼团id
	private String orderId;
	// 团长名称
	private String tzName;
	// 团长头像
	private String tzImage;
	private String payTime;
	private String createTime;
	// 剩余人数
	private int shengYuNum;
	// 成团人数
	private int allNum;
	private String goodsId;
	private String goodsName;
	private String goodsImage;
	// 拼团价
	private String goodsPrice;
	// 几人团
	private int goodsPtUserNumber;
	// 拼团是否进行中
	private boolean isIng;
	// 当前用户是否已参团
	private boolean isJoin;
	/**
	 * The getter returns this list itself, so changes made through it alter this team.
	 */
	private ArrayList<Goods> goodsList = new ArrayList<Goods>();
	// 参团用户
	private ArrayList<SimpleUserInfo> joinUserList = new ArrayList<SimpleUserInfo>();

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getTzName() {
		return tzName;
	}

	public void setTzName(String tzName) {
		this.tzName = tzName;
	}

	public String getTzImage() {
		return tzImage;
	}

	public void setTzImage(String tzImage) {
		this.tzImage = tzImage;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getShengYuNum() {
		return shengYuNum;
	}

	public void setShengYuNum(int shengYuNum) {
		this.shengYuNum = shengYuNum;
	}

	public int getAllNum() {
		return allNum;
	}

	public void setAllNum(int allNum) {
		this.allNum = allNum;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsImage() {
		return goodsImage;
	}

	public void setGoodsImage(String goodsImage) {
		this.goodsImage = goodsImage;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public int getGoodsPtUserNumber() {
		return goodsPtUserNumber;
	}

	public void setGoodsPtUserNumber(int goodsPtUserNumber) {
		this.goodsPtUserNumber = goodsPtUserNumber;
	}

	public boolean isIng() {
		return isIng;
	}

	public void setIng(boolean isIng) {
		this.isIng = isIng;
	}

	public boolean isJoin() {
		return isJoin;
	}

	public void setJoin(boolean isJoin) {
		this.isJoin = isJoin;
	}

	/**
	 * The live list is returned, not a copy.
	 */
	public ArrayList<Goods> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(ArrayList<Goods> goodsList) {
		this.goodsList = goodsList;
	}

	public ArrayList<SimpleUserInfo> getJoinUserList() {
		return joinUserList;
	}

	/**
	 * Stores the given reference as is; passing null makes later getJoinUserList calls return
	 * null.
	 */
	public void setJoinUserList(ArrayList<SimpleUserInfo> joinUserList) {
		this.joinUserList = joinUserList;
	}
}
