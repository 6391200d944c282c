/*
 * Bundles a result flag, an error text and several money and referral figures into one object;
 * every figure is a String, so the class does no arithmetic or formatting and hands values back
 * exactly as supplied.
 */
package com.dalnorel.model;

public class FenHongCenterInfo {

	private String xiaoFeiYuE;
	
	public boolean isOk() {
		return isOk;
	}
	public void setOk(boolean isOk) {
		this.isOk = isOk;
	}
	public String getErrorInfo() {
		return errorInfo;
	}
	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
	/**
	 * isOk defaults to false, so a freshly built instance reads as failed until setOk(true) is
	 * called; errorInfo is a separate field and is not cleared when the flag changes.
	 */
	private boolean isOk;
	private String errorInfo;
	public String getXiaoFeiYuE() {
		return xiaoFeiYuE;
	}
	public void setXiaoFeiYuE(String xiaoFeiYuE) {
		this.xiaoFeiYuE = xiaoFeiYuE;
	}
	public String getAllXiaoFei() {
		return allXiaoFei;
	}
	public void setAllXiaoFei(String allXiaoFei) {
		this.allXiaoFei = allXiaoFei;
	}
	public String getNowMoney() {
		return nowMoney;
	}
	public void setNowMoney(String nowMoney) {
		this.nowMoney = nowMoney;
	}
	public String getTodayMoney() {
		return todayMoney;
	}
	public void setTodayMoney(String todayMoney) {
		this.todayMoney = todayMoney;
	}
	public String getAllMoney() {
		return allMoney;
	}
	public void setAllMoney(String allMoney) {
		this.allMoney = allMoney;
	}
	private String allXiaoFei;
	private String nowMoney;
	private String todayMoney;
	private String allMoney;
	
	public String getTuiJianUserName() {
		return tuiJianUserName;
	}
	public void setTuiJianUserName(String tuiJianUserName) {
		this.tuiJianUserName = tuiJianUserName;
	}
	public String getTuiJianUserCount() {
		return tuiJianUserCount;
	}
	public void setTuiJianUserCount(String tuiJianUserCount) {
		this.tuiJianUserCount = tuiJianUserCount;
	}
	/**
	 * Both referral values are text, so a count such as "12" must be parsed before it can be
	 * compared or summed.
	 */
	private String tuiJianUserName;//用户推荐人账号
	private String tuiJianUserCount;//用户推荐用户数量
	
}
