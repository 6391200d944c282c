/*
 * A mutable result holder for a VMoney operation. It carries two flags, two int counts and two
 * Strings, with no logic linking them.
 */
package com.dalnorel.model;

public class VMoneyOper {
	/**
	 * Both flags default to false. Their accessors drop the is prefix in the setters (setQiandao,
	 * setJianduan).
	 */
	private boolean isQiandao, isJianduan;
	/**
	 * These ints default to 0, so an unset plusNum cannot be told apart from an explicit zero.
	 */
	private int lianxu, plusNum;
	/**
	 * userMoney and tomorrow are kept as given, unparsed.
	 */
	private String userMoney, tomorrow;
	public boolean isJianduan() {
		return isJianduan;
	}
	public void setJianduan(boolean isJianduan) {
		this.isJianduan = isJianduan;
	}
	
	
	public int getPlusNum() {
		return plusNum;
	}
	public void setPlusNum(int plusNum) {
		this.plusNum = plusNum;
	}
	public String getTomorrow() {
		return tomorrow;
	}
	public void setTomorrow(String tomorrow) {
		this.tomorrow = tomorrow;
	}
	public String getUserMoney() {
		return userMoney;
	}
	public void setUserMoney(String userMoney) {
		this.userMoney = userMoney;
	}
	public boolean isQiandao() {
		return isQiandao;
	}
	public void setQiandao(boolean isQiandao) {
		this.isQiandao = isQiandao;
	}

	public int getLianxu() {
		return lianxu;
	}
	public void setLianxu(int lianxu) {
		this.lianxu = lianxu;
	}
}
