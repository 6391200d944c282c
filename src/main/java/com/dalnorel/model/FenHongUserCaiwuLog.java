/*
 * Pairs two money totals, kept as text, with a list of CaiWuLog entries so they are returned as
 * one object.
 */
package com.dalnorel.model;

import java.util.ArrayList;

public class FenHongUserCaiwuLog {
	private String allMoney;
	
	/**
	 * This field is package-private, so classes in com.dalnorel.model can read or replace it
	 * directly without going through the setter.
	 */
	ArrayList<CaiWuLog> logList;
	
	public ArrayList<CaiWuLog> getLogList() {
		return logList;
	}
	public void setLogList(ArrayList<CaiWuLog> logList) {
		this.logList = logList;
	}
	public String getAllMoney() {
		return allMoney;
	}
	public void setAllMoney(String allMoney) {
		this.allMoney = allMoney;
	}
	public String getNowMoney() {
		return nowMoney;
	}
	public void setNowMoney(String nowMoney) {
		this.nowMoney = nowMoney;
	}
	private String nowMoney;
}
