/*
 * Holds one tc entry of the kind kept in TGModel's tcArrayList: id, name, tcOldPrice, tcNowPrice
 * and tcZk as strings, two int limits, info text, a tgId string, and an isDy flag with a float
 * dyNum.
 */
package com.dalnorel.model;

/**
 * 套餐model
 * 
 * 
 */
public class TcInfo {
	private String tcId;
	private String tcName;
	/**
	 * The prices are Strings, so any arithmetic must parse them and handle null or empty values.
	 */
	private String tcOldPrice;
	/**
	 * Both limits default to 0 and are not checked against each other, so tcBuyMax may exceed
	 * tcMaxNum.
	 */
	private int tcMaxNum; // 库存
	private int tcBuyMax;// 购买量
	private String tcNowPrice;
	private String tcZk;
	private String tcInfo;
	private String tgId;
	private boolean isDy;
	/**
	 * dyNum keeps its value even when isDy is false, so callers must test the flag before using
	 * it.
	 */
	private float dyNum;// 抵用额度

	public int getTcMaxNum() {
		return tcMaxNum;
	}

	public void setTcMaxNum(int tcMaxNum) {
		this.tcMaxNum = tcMaxNum;
	}

	public int getTcBuyMax() {
		return tcBuyMax;
	}

	public void setTcBuyMax(int tcBuyMax) {
		this.tcBuyMax = tcBuyMax;
	}

	public boolean isDy() {
		return isDy;
	}

	public void setDy(boolean isDy) {
		this.isDy = isDy;
	}

	public float getDyNum() {
		return dyNum;
	}

	public void setDyNum(float dyNum) {
		this.dyNum = dyNum;
	}

	public String getTcId() {
		return tcId;
	}

	public void setTcId(String tcId) {
		this.tcId = tcId;
	}

	public String getTcName() {
		return tcName;
	}

	public void setTcName(String tcName) {
		this.tcName = tcName;
	}

	public String getTcOldPrice() {
		return tcOldPrice;
	}

	public void setTcOldPrice(String tcOldPrice) {
		this.tcOldPrice = tcOldPrice;
	}

	public String getTcNowPrice() {
		return tcNowPrice;
	}

	public void setTcNowPrice(String tcNowPrice) {
		this.tcNowPrice = tcNowPrice;
	}

	public String getTcZk() {
		return tcZk;
	}

	public void setTcZk(String tcZk) {
		this.tcZk = tcZk;
	}

	public String getTcInfo() {
		return tcInfo;
	}

	public void setTcInfo(String tcInfo) {
		this.tcInfo = tcInfo;
	}

	public String getTgId() {
		return tgId;
	}

	public void setTgId(String tgId) {
		this.tgId = tgId;
	}

}
