/*
 * Ties one GoodsCate to an int page number, a list of Goods and an isHasMore flag, all read and
 * written through plain accessors.
 */
package com.dalnorel.model;

import java.util.ArrayList;

public class ScrollerItemModel {
	private GoodsCate goodsCate;
	/**
	 * pageNow stays 0 until it is set, and nothing here advances it; isHasMore likewise starts
	 * false.
	 */
	private int pageNow;
	private ArrayList<Goods> goodsListArray;
	private boolean isHasMore;

	public GoodsCate getGoodsCate() {
		return goodsCate;
	}

	public void setGoodsCate(GoodsCate goodsCate) {
		this.goodsCate = goodsCate;
	}

	public ArrayList<Goods> getGoodsListArray() {
		return goodsListArray;
	}

	public void setGoodsListArray(ArrayList<Goods> goodsListArray) {
		this.goodsListArray = goodsListArray;
	}

	public int getPageNow() {
		return pageNow;
	}

	public void setPageNow(int pageNow) {
		this.pageNow = pageNow;
	}

	public boolean isHasMore() {
		return isHasMore;
	}

	public void setHasMore(boolean isHasMore) {
		this.isHasMore = isHasMore;
	}

}
