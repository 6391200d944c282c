/*
 * A mutable record for one yhj log entry. It holds six String fields, each with a plain getter and
 * setter and no checks.
 */
package com.dalnorel.model;

public class YhjLog {
	/**
	 * yhjNum and yhjStatus are Strings, so comparisons or counts need parsing by the caller, and
	 * unset fields are null.
	 */
	private String yhjId, yhjTime, yhjImageUrl, yhjNum, yhjStatus, yhjTitle;

	public String getYhjTitle() {
		return yhjTitle;
	}

	public void setYhjTitle(String yhjTitle) {
		this.yhjTitle = yhjTitle;
	}

	public String getYhjId() {
		return yhjId;
	}

	public void setYhjId(String yhjId) {
		this.yhjId = yhjId;
	}

	public String getYhjTime() {
		return yhjTime;
	}

	public void setYhjTime(String yhjTime) {
		this.yhjTime = yhjTime;
	}

	public String getYhjImageUrl() {
		return yhjImageUrl;
	}

	public void setYhjImageUrl(String yhjImageUrl) {
		this.yhjImageUrl = yhjImageUrl;
	}

	public String getYhjNum() {
		return yhjNum;
	}

	public void setYhjNum(String yhjNum) {
		this.yhjNum = yhjNum;
	}

	public String getYhjStatus() {
		return yhjStatus;
	}

	public void setYhjStatus(String yhjStatus) {
		this.yhjStatus = yhjStatus;
	}

}
