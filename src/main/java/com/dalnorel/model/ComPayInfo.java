/*
 * Payment parameters for one shop and user: a discount switch and rate, a voucher flag, the user's
 * two balances, and the shop's V-money switch and cap. All of them are floats or booleans with
 * plain accessors, and toString lists every field.
 */
package com.dalnorel.model;

// 商家支付时的参数
public class ComPayInfo {
	// 商家是否与支付宝有合作
	private boolean isComUseZhekou;
	// 商家的折扣
	private float comZhekou;
	// 用户是否有打6折券
	private boolean userHasDyq;
	// 用户的V币数量
	private float userVMoney;
	// 用户的现金余额
	private float userMoney;
	// 商家可以使用V币
	private boolean isComOpenVMoney;
	// 商家可以使用V币的数量
	private float comVMoneyMaxNum;

	/**
	 * Defaults to false. comZhekou is stored on its own, so a rate can be set while this flag
	 * stays off; readers should check the flag before using the rate.
	 */
	public boolean isComUseZhekou() {
		return isComUseZhekou;
	}

	public void setComUseZhekou(boolean isComUseZhekou) {
		this.isComUseZhekou = isComUseZhekou;
	}

	/**
	 * No range check is made; whatever rate the setter receives is returned unchanged.
	 */
	public float getComZhekou() {
		return comZhekou;
	}

	public void setComZhekou(float comZhekou) {
		this.comZhekou = comZhekou;
	}

	public boolean isUserHasDyq() {
		return userHasDyq;
	}

	public void setUserHasDyq(boolean userHasDyq) {
		this.userHasDyq = userHasDyq;
	}

	public float getUserVMoney() {
		return userVMoney;
	}

	public void setUserVMoney(float userVMoney) {
		this.userVMoney = userVMoney;
	}

	public float getUserMoney() {
		return userMoney;
	}

	public void setUserMoney(float userMoney) {
		this.userMoney = userMoney;
	}

	public boolean isComOpenVMoney() {
		return isComOpenVMoney;
	}

	public void setComOpenVMoney(boolean isComOpenVMoney) {
		this.isComOpenVMoney = isComOpenVMoney;
	}

	/**
	 * Defaults to 0 until set. This class never compares it with userVMoney or checks
	 * isComOpenVMoney, so any limit on V-money use must be applied by the caller.
	 */
	public float getComVMoneyMaxNum() {
		return comVMoneyMaxNum;
	}

	public void setComVMoneyMaxNum(float comVMoneyMaxNum) {
		this.comVMoneyMaxNum = comVMoneyMaxNum;
	}

	@Override
	public String toString() {
		return "ComPayInfo [isComUseZhekou=" + isComUseZhekou + ", comZhekou="
				+ comZhekou + ", userHasDyq=" + userHasDyq + ", userVMoney="
				+ userVMoney + ", userMoney=" + userMoney + ", isComOpenVMoney="
				+ isComOpenVMoney + ", comVMoneyMaxNum=" + comVMoneyMaxNum
				+ "]";
	}
}
