/*
 * Plain record of one validation log entry with seven String fields: pay number, time, name,
 * description, order, and the user's name and phone. Each one defaults to null and is returned
 * exactly as it was set.
 */
package com.dalnorel.model;

public class BusTgValiLog {
	private String payNum;
	private String valiTime;
	private String valiName;
	private String valiDesc;
	private String valiOrder;
	private String userName;
	private String userPhone;
	public String getPayNum() {
		return payNum;
	}
	public void setPayNum(String payNum) {
		this.payNum = payNum;
	}
	/**
	 * valiTime is plain text rather than a parsed date. Sorting entries by it only gives time
	 * order if the producer writes a fixed-width format.
	 */
	public String getValiTime() {
		return valiTime;
	}
	public void setValiTime(String valiTime) {
		this.valiTime = valiTime;
	}
	public String getValiName() {
		return valiName;
	}
	public void setValiName(String valiName) {
		this.valiName = valiName;
	}
	public String getValiDesc() {
		return valiDesc;
	}
	public void setValiDesc(String valiDesc) {
		this.valiDesc = valiDesc;
	}
	public String getValiOrder() {
		return valiOrder;
	}
	public void setValiOrder(String valiOrder) {
		this.valiOrder = valiOrder;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserPhone() {
		return userPhone;
	}
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
}
