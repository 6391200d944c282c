/*
 * Mutable holder for one activity entry: IDs, image, title, an open flag, start and end times and
 * a floor value. Every field except the flag is a String. The setters store what they get with no
 * checks or conversion.
 */
package com.dalnorel.model;

public class ActivityCell {
	private String hdId;
	private String hdKey;
	private String hdImage;
	private String hdTitle;
	private boolean isOpen;
	private String startTime;
	private String endTime;
	//当前楼层（单店和商城）
	private String nowLou;
	public String getNowLou() {
		return nowLou;
	}
	public void setNowLou(String nowLou) {
		this.nowLou = nowLou;
	}
	public String getHdId() {
		return hdId;
	}
	public void setHdId(String hdId) {
		this.hdId = hdId;
	}
	public String getHdKey() {
		return hdKey;
	}
	public void setHdKey(String hdKey) {
		this.hdKey = hdKey;
	}
	public String getHdImage() {
		return hdImage;
	}
	public void setHdImage(String hdImage) {
		this.hdImage = hdImage;
	}
	public String getHdTitle() {
		return hdTitle;
	}
	public void setHdTitle(String hdTitle) {
		this.hdTitle = hdTitle;
	}
	/**
	 * The boolean getter is named isOpen rather than getOpen, so bean-style tools see the property
	 * as "open" and pair it with setOpen.
	 */
	public boolean isOpen() {
		return isOpen;
	}
	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getZjnum() {
		return zjnum;
	}
	public void setZjnum(String zjnum) {
		this.zjnum = zjnum;
	}
	/**
	 * This field is declared after its accessors, which Java allows. It stays null until setZjnum
	 * is called.
	 */
	private String zjnum;
}
