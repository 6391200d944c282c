/*
 * A mutable holder for a cart. It pairs a list of Goods with counts, an overdue flag and a total
 * price, all set from outside rather than computed from the list.
 */
package com.dalnorel.model;

import java.util.ArrayList;

public class UserCart {
	/**
	 * cartNum and goodsCount are stored values. They are not derived from goodsList and can
	 * disagree with its size.
	 */
	private int cartNum, goodsCount;
	private boolean isHasOverdue;
	private float allPrice;
	/**
	 * The getter returns this same list reference, and the setter stores the caller's list.
	 * Changes made through either reference are seen by both sides.
	 */
	ArrayList<Goods> goodsList;
	public int getCartNum() {
		return cartNum;
	}
	public void setCartNum(int cartNum) {
		this.cartNum = cartNum;
	}
	public ArrayList<Goods> getGoodsList() {
		return goodsList;
	}
	public void setGoodsList(ArrayList<Goods> goodsList) {
		this.goodsList = goodsList;
	}
	public boolean isHasOverdue() {
		return isHasOverdue;
	}
	public void setHasOverdue(boolean isHasOverdue) {
		this.isHasOverdue = isHasOverdue;
	}
	public float getAllPrice() {
		return allPrice;
	}
	public void setAllPrice(float allPrice) {
		this.allPrice = allPrice;
	}
	public int getGoodsCount() {
		return goodsCount;
	}
	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}
}
