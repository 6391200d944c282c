/*
 * Holds one finance record: a numeric type code, an ID, the time, the operation amount and the
 * balance as strings, an income flag and a description.
 */
package com.dalnorel.model;

public class CaiWuLog {

	// 消费记录类型 1美食，2度假，3酒店，4休闲，7商城
	private int targetType;
	
	// 商城订单ID
	private String caiwuId;
	// 财务记录的时间
	private String caiwuTime;
	// 财务记录的操作数
	private String caiwuOperNum;
	// 财务记录的余额
	private String caiwuYE;
	// 是否是收入
	private boolean isShouRu;
	// 描述
	private String caiwuDesc;

	/**
	 * Stored as a plain int with no check against the listed codes, so any other value passes
	 * through unchanged.
	 */
	public int getTargetType() {
		return targetType;
	}

	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}

	public String getCaiwuId() {
		return caiwuId;
	}

	public void setCaiwuId(String caiwuId) {
		this.caiwuId = caiwuId;
	}

	public String getCaiwuTime() {
		return caiwuTime;
	}

	public void setCaiwuTime(String caiwuTime) {
		this.caiwuTime = caiwuTime;
	}

	public String getCaiwuOperNum() {
		return caiwuOperNum;
	}

	public void setCaiwuOperNum(String caiwuOperNum) {
		this.caiwuOperNum = caiwuOperNum;
	}

	/**
	 * This flag is stored apart from caiwuOperNum, and neither is derived from the other. Whoever
	 * fills the record must set both so they agree.
	 */
	public boolean isShouRu() {
		return isShouRu;
	}

	public void setShouRu(boolean isShouRu) {
		this.isShouRu = isShouRu;
	}

	public String getCaiwuDesc() {
		return caiwuDesc;
	}

	public void setCaiwuDesc(String caiwuDesc) {
		this.caiwuDesc = caiwuDesc;
	}

	public String getCaiwuYE() {
		return caiwuYE;
	}

	public void setCaiwuYE(String caiwuYE) {
		this.caiwuYE = caiwuYE;
	}

}
