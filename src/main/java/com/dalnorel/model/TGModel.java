/*
 * Gathers one tg record's data into a single object: id, text and time strings, a list of image
 * strings, several short-coded string fields, web-info strings, an int tgType with a goUrl string,
 * lists of TgInfoComCell, TcInfo and Comment entries, a collect id with a user flag, and natype
 * and catype strings. Each field is set and read through a plain accessor. Lists are stored and
 * returned by reference and stay null until set, and there is no toString, equals or hashCode
 * override.
 */
package com.dalnorel.model;

import java.util.ArrayList;

/**
 * 团购model
 * 
 * 
 */
public class TGModel {
	private String tgId;
	private String tgTitle;
	private String tgDesc;
	private String comDesc;
	private String pubTime;
	private ArrayList<String> tgImageList;
	/**
	 * tgNum is a String, so counting or comparing it needs parsing first.
	 */
	private String tgNum;

	private String gmxz;
	private String tbtx;
	/**
	 * isYuyue is a String, not a boolean, so its accessors are getIsYuyue and setIsYuyue, and
	 * callers must compare its text rather than test it as a flag.
	 */
	private String isYuyue;
	private String tgQixian;

	private String yxqString;
	private String xfqxString;

	private String tgWebInfo;
	private String comWebInfo;

	/**
	 * tgType is an int that defaults to 0 when unset, so a stored 0 cannot be told apart from a
	 * missing value.
	 */
	private int tgType;// 活动类型
	private String goUrl;// 活动跳转url

	private ArrayList<TgInfoComCell> comArrayList;
	/**
	 * Each TcInfo here also carries its own tgId string; nothing in this class checks that it
	 * equals this object's tgId.
	 */
	private ArrayList<TcInfo> tcArrayList;

	private ArrayList<Comment> commentArrayList;

	private String collectId;

	/**
	 * isUserCollect and collectId are set separately, so one can change without the other.
	 */
	private boolean isUserCollect;

	private String natype;
	private String catype;

	public String getCatype() {
		return catype;
	}

	public void setCatype(String catype) {
		this.catype = catype;
	}

	public String getNatype() {
		return natype;
	}

	public void setNatype(String natype) {
		this.natype = natype;
	}

	public boolean isUserCollect() {
		return isUserCollect;
	}

	public void setUserCollect(boolean isUserCollect) {
		this.isUserCollect = isUserCollect;
	}

	public String getCollectId() {
		return collectId;
	}

	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}

	public ArrayList<Comment> getCommentArrayList() {
		return commentArrayList;
	}

	public void setCommentArrayList(ArrayList<Comment> commentArrayList) {
		this.commentArrayList = commentArrayList;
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

	public String getTgDesc() {
		return tgDesc;
	}

	public void setTgDesc(String tgDesc) {
		this.tgDesc = tgDesc;
	}

	public String getComDesc() {
		return comDesc;
	}

	public void setComDesc(String comDesc) {
		this.comDesc = comDesc;
	}

	public String getPubTime() {
		return pubTime;
	}

	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}

	public ArrayList<String> getTgImageList() {
		return tgImageList;
	}

	public void setTgImageList(ArrayList<String> tgImageList) {
		this.tgImageList = tgImageList;
	}

	public String getTgNum() {
		return tgNum;
	}

	public void setTgNum(String tgNum) {
		this.tgNum = tgNum;
	}

	public String getGmxz() {
		return gmxz;
	}

	public void setGmxz(String gmxz) {
		this.gmxz = gmxz;
	}

	public String getTbtx() {
		return tbtx;
	}

	public void setTbtx(String tbtx) {
		this.tbtx = tbtx;
	}

	public String getIsYuyue() {
		return isYuyue;
	}

	public void setIsYuyue(String isYuyue) {
		this.isYuyue = isYuyue;
	}

	public String getTgQixian() {
		return tgQixian;
	}

	public void setTgQixian(String tgQixian) {
		this.tgQixian = tgQixian;
	}

	public String getTgWebInfo() {
		return tgWebInfo;
	}

	public void setTgWebInfo(String tgWebInfo) {
		this.tgWebInfo = tgWebInfo;
	}

	public String getComWebInfo() {
		return comWebInfo;
	}

	public void setComWebInfo(String comWebInfo) {
		this.comWebInfo = comWebInfo;
	}

	public int getTgType() {
		return tgType;
	}

	public void setTgType(int tgType) {
		this.tgType = tgType;
	}

	public String getGoUrl() {
		return goUrl;
	}

	public void setGoUrl(String goUrl) {
		this.goUrl = goUrl;
	}

	public ArrayList<TgInfoComCell> getComArrayList() {
		return comArrayList;
	}

	public void setComArrayList(ArrayList<TgInfoComCell> comArrayList) {
		this.comArrayList = comArrayList;
	}

	public ArrayList<TcInfo> getTcArrayList() {
		return tcArrayList;
	}

	public void setTcArrayList(ArrayList<TcInfo> tcArrayList) {
		this.tcArrayList = tcArrayList;
	}

	public String getXfqxString() {
		return xfqxString;
	}

	public void setXfqxString(String xfqxString) {
		this.xfqxString = xfqxString;
	}

	public String getYxqString() {
		return yxqString;
	}

	public void setYxqString(String yxqString) {
		this.yxqString = yxqString;
	}

}
