/*
 * A mutable record for one tg entry. It holds text and price strings, two int counts, an int type
 * and a float distance. Each field is read and written through a plain getter and setter, with no
 * checks and no derived values.
 */
package com.dalnorel.model;

public class TgCell {
	/**
	 * Prices and zk are kept as Strings, so nothing here parses them or does arithmetic on them.
	 * Any of these fields that is never set stays null.
	 */
	private String tgId, tgTitle, tgInfo, tgImageUrl, nowPrice, oldPrice, zk;
	private int otherNum;
	private int nowNum;
	/**
	 * tgType has no allowed range here, and an unset value reads back as 0.
	 */
	private int tgType;
	/**
	 * The field and both accessors use the spelling distancd, so the property name is distancd.
	 */
	private float distancd;
	public float getDistancd() {
		return distancd;
	}
	public void setDistancd(float distancd) {
		this.distancd = distancd;
	}
	public int getTgType() {
		return tgType;
	}
	public void setTgType(int tgType) {
		this.tgType = tgType;
	}
	public String getTgId() {
		return tgId;
	}
	public void setTgId(String tgId) {
		this.tgId = tgId;
	}
	public String getTgTitle() {
		return tgTitle;
	}
	public void setTgTitle(String tgTitle) {
		this.tgTitle = tgTitle;
	}
	public String getTgInfo() {
		return tgInfo;
	}
	public void setTgInfo(String tgInfo) {
		this.tgInfo = tgInfo;
	}
	public String getTgImageUrl() {
		return tgImageUrl;
	}
	public void setTgImageUrl(String tgImageUrl) {
		this.tgImageUrl = tgImageUrl;
	}
	public String getNowPrice() {
		return nowPrice;
	}
	public void setNowPrice(String nowPrice) {
		this.nowPrice = nowPrice;
	}
	public String getOldPrice() {
		return oldPrice;
	}
	public void setOldPrice(String oldPrice) {
		this.oldPrice = oldPrice;
	}
	public String getZk() {
		return zk;
	}
	public void setZk(String zk) {
		this.zk = zk;
	}
	public int getOtherNum() {
		return otherNum;
	}
	public void setOtherNum(int otherNum) {
		this.otherNum = otherNum;
	}
	public int getNowNum() {
		return nowNum;
	}
	public void setNowNum(int nowNum) {
		this.nowNum = nowNum;
	}

}
