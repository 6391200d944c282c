/*
 * A mutable record for one VMoney log line. Its six String fields each have a plain getter and
 * setter.
 */
package com.dalnorel.model;

public class VMoneyLog {
	/**
	 * nowNum, nowComNum and lianxu are Strings here, while VMoneyOper keeps lianxu as an int.
	 * Callers moving values between the two must convert them.
	 */
	private String putTime, desc, lianxu, nowNum, nowComNum, vid;

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getNowNum() {
		return nowNum;
	}

	public void setNowNum(String nowNum) {
		this.nowNum = nowNum;
	}

	public String getNowComNum() {
		return nowComNum;
	}

	public void setNowComNum(String nowComNum) {
		this.nowComNum = nowComNum;
	}

	public String getLianxu() {
		return lianxu;
	}

	public void setLianxu(String lianxu) {
		this.lianxu = lianxu;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPutTime() {
		return putTime;
	}

	public void setPutTime(String putTime) {
		this.putTime = putTime;
	}

}
