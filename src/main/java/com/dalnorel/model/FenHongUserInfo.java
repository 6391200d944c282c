/*
 * Carries one account's profile, balance figures, level, payout details and last-use time as a
 * Serializable value object that can be written through Java object streams. Every field is a
 * String or boolean with a plain getter and setter. The class does no parsing, validation or
 * derivation, and toString prints every field.
 */
package com.dalnorel.model;

import java.io.Serializable;

public class FenHongUserInfo implements Serializable {
	/**
	 * Fixed at 1L, so adding or removing fields does not make old serialized forms fail the
	 * version check; fields absent from an older stream read back as null or false.
	 */
	private static final long serialVersionUID = 1L;
	private String shareUserId; //推荐人账号
	private String shareUserIdNum;//推荐用户数量	
	private String userId;//用户id
	private String userName;//用户名称
	private String userPhone;//用户手机号
	private String loginName;//账户登录名模式
	/**
	 * The three money values are text and the class never relates them; for example, nothing makes
	 * nowMoney equal allMoney minus allUseMoney, so callers must parse and reconcile them.
	 */
	private String nowMoney;//账户可用金额
	private String allMoney;//账户历史总金额
	private String allUseMoney;//账户已使用总金额
	/**
	 * Time values are stored exactly as given, with no parsing or format check.
	 */
	private String regiTime;//注册时间
	private String shareLevelId;//当前账户等级
	private String shareLevelName;//当前账户等级名称
	/**
	 * Both flags default to false; their accessor pairs isDefault()/setDefault and
	 * isOpen()/setOpen expose the bean properties "default" and "open".
	 */
	private boolean isDefault;
	private boolean isOpen;
	
	/**
	 * Bank and zhifubao payout details are separate fields, and the class keeps no rule about
	 * which set is filled.
	 */
	private String bankUserName;
	private String bankName;
	private String bankNum;
	private String zhifubaoName;
	private String zhifubaoPhone;
	
	
	private String lastUseTime;
	
	
	public String getShareUserId() {
		return shareUserId;
	}
	public void setShareUserId(String shareUserId) {
		this.shareUserId = shareUserId;
	}
	public String getShareUserIdNum() {
		return shareUserIdNum;
	}
	public void setShareUserIdNum(String shareUserIdNum) {
		this.shareUserIdNum = shareUserIdNum;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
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
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getNowMoney() {
		return nowMoney;
	}
	public void setNowMoney(String nowMoney) {
		this.nowMoney = nowMoney;
	}
	public String getAllMoney() {
		return allMoney;
	}
	public void setAllMoney(String allMoney) {
		this.allMoney = allMoney;
	}
	public String getAllUseMoney() {
		return allUseMoney;
	}
	public void setAllUseMoney(String allUseMoney) {
		this.allUseMoney = allUseMoney;
	}
	public String getRegiTime() {
		return regiTime;
	}
	public void setRegiTime(String regiTime) {
		this.regiTime = regiTime;
	}
	public String getShareLevelId() {
		return shareLevelId;
	}
	public void setShareLevelId(String shareLevelId) {
		this.shareLevelId = shareLevelId;
	}
	public String getShareLevelName() {
		return shareLevelName;
	}
	public void setShareLevelName(String shareLevelName) {
		this.shareLevelName = shareLevelName;
	}
	public boolean isDefault() {
		return isDefault;
	}
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	public boolean isOpen() {
		return isOpen;
	}
	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	
	
	public String getBankUserName() {
		return bankUserName;
	}
	public void setBankUserName(String bankUserName) {
		this.bankUserName = bankUserName;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getBankNum() {
		return bankNum;
	}
	public void setBankNum(String bankNum) {
		this.bankNum = bankNum;
	}
	public String getZhifubaoName() {
		return zhifubaoName;
	}
	public void setZhifubaoName(String zhifubaoName) {
		this.zhifubaoName = zhifubaoName;
	}
	public String getZhifubaoPhone() {
		return zhifubaoPhone;
	}
	public void setZhifubaoPhone(String zhifubaoPhone) {
		this.zhifubaoPhone = zhifubaoPhone;
	}
	public String getLastUseTime() {
		return lastUseTime;
	}
	public void setLastUseTime(String lastUseTime) {
		this.lastUseTime = lastUseTime;
	}
	/**
	 * Concatenates every instance field in declaration order inside "FenHongUserInfo [...]", so
	 * the payout and phone fields appear in full wherever this string is printed; a null field
	 * shows as the word null, as in "shareUserId=null".
	 */
	@Override
	public String toString() {
		return "FenHongUserInfo [shareUserId=" + shareUserId
				+ ", shareUserIdNum=" + shareUserIdNum + ", userId=" + userId
				+ ", userName=" + userName + ", userPhone=" + userPhone
				+ ", loginName=" + loginName + ", nowMoney=" + nowMoney
				+ ", allMoney=" + allMoney + ", allUseMoney=" + allUseMoney
				+ ", regiTime=" + regiTime + ", shareLevelId=" + shareLevelId
				+ ", shareLevelName=" + shareLevelName + ", isDefault="
				+ isDefault + ", isOpen=" + isOpen + ", bankUserName="
				+ bankUserName + ", bankName=" + bankName + ", bankNum="
				+ bankNum + ", zhifubaoName=" + zhifubaoName
				+ ", zhifubaoPhone=" + zhifubaoPhone + ", lastUseTime="
				+ lastUseTime + "]";
	}
	
	
}
