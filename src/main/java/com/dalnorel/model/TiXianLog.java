/*
 * A mutable record for one TiXian entry. It holds an amount, zhifubao details, bank details, a
 * time, an int type and a boolean flag, each behind a plain getter and setter.
 */
package com.dalnorel.model;

public class TiXianLog {
	/**
	 * The zhifubao fields and the bank fields sit side by side in one object. Nothing ties which
	 * group is filled to txType, so readers must pick the group themselves.
	 */
	private String txMoney, zhifubaoName, zhifubaoNum, bankName, bankUserName, bankNum, regiTime;
	/**
	 * txType defaults to 0 when it is never set.
	 */
	private int txType;
	/**
	 * The boolean accessors are isTx and setTx, and the value defaults to false.
	 */
	private boolean isTx;
	public String getRegiTime() {
		return regiTime;
	}
	public void setRegiTime(String regiTime) {
		this.regiTime = regiTime;
	}
	public String getTxMoney() {
		return txMoney;
	}
	public void setTxMoney(String txMoney) {
		this.txMoney = txMoney;
	}
	public String getZhifubaoName() {
		return zhifubaoName;
	}
	public void setZhifubaoName(String zhifubaoName) {
		this.zhifubaoName = zhifubaoName;
	}
	public String getZhifubaoNum() {
		return zhifubaoNum;
	}
	public void setZhifubaoNum(String zhifubaoNum) {
		this.zhifubaoNum = zhifubaoNum;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getBankUserName() {
		return bankUserName;
	}
	public void setBankUserName(String bankUserName) {
		this.bankUserName = bankUserName;
	}
	public String getBankNum() {
		return bankNum;
	}
	public void setBankNum(String bankNum) {
		this.bankNum = bankNum;
	}
	public int getTxType() {
		return txType;
	}
	public void setTxType(int txType) {
		this.txType = txType;
	}
	public boolean isTx() {
		return isTx;
	}
	public void setTx(boolean isTx) {
		this.isTx = isTx;
	}

}
