/*
 * Mutable record for one package offer: IDs, a title, a name, old and new prices, and four integer
 * counts. The counts default to 0 if never set. The prices stay as unparsed strings, so any
 * arithmetic, comparison or formatting on them is left to callers.
 */
package com.dalnorel.model;

public class BusReadTg {
	private String targetTcId;
	private String tgId;
	private String tgTitle;
	private String targetTcName;
	private String tcOldPrice;
	private String tcNewPrice;
	//套餐有码加密数
	private int ymcNum;
	//套餐有码已验数
	private int bdValiNum;
	//套餐全部核销数
	private int allValiNum;
	//套餐未付款
	private int wfkNum;
	public String getTargetTcId() {
		return targetTcId;
	}
	public void setTargetTcId(String targetTcId) {
		this.targetTcId = targetTcId;
	}
	public String getTgId() {
		return tgId;
	}
	public void setTgId(String tgId) {
		this.tgId = tgId;
	}
	public String getTgTitle() {
		return tgTitle;
	}
	public void setTgTitle(String tgTitle) {
		this.tgTitle = tgTitle;
	}
	public String getTargetTcName() {
		return targetTcName;
	}
	public void setTargetTcName(String targetTcName) {
		this.targetTcName = targetTcName;
	}
	public int getYmcNum() {
		return ymcNum;
	}
	public void setYmcNum(int ymcNum) {
		this.ymcNum = ymcNum;
	}
	public int getBdValiNum() {
		return bdValiNum;
	}
	public void setBdValiNum(int bdValiNum) {
		this.bdValiNum = bdValiNum;
	}
	public int getAllValiNum() {
		return allValiNum;
	}
	public void setAllValiNum(int allValiNum) {
		this.allValiNum = allValiNum;
	}
	public int getWfkNum() {
		return wfkNum;
	}
	public void setWfkNum(int wfkNum) {
		this.wfkNum = wfkNum;
	}
	/**
	 * Both prices are strings, so callers must parse them before comparing. Compared as text, "9"
	 * sorts after "10" because the first characters are compared.
	 */
	public String getTcOldPrice() {
		return tcOldPrice;
	}
	public void setTcOldPrice(String tcOldPrice) {
		this.tcOldPrice = tcOldPrice;
	}
	public String getTcNewPrice() {
		return tcNewPrice;
	}
	public void setTcNewPrice(String tcNewPrice) {
		this.tcNewPrice = tcNewPrice;
	}
}
