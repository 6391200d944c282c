/*
 * Groups one company's id, name, address and location text with a list of TgCell entries, so they
 * travel as a single value; every member is a plain field with a getter and setter.
 */
package com.dalnorel.model;

import java.util.ArrayList;

public class ComTgCell {
	private String comId;
	private String comName;
	/**
	 * Coordinates are kept as strings, so any map or distance use must first parse them and handle
	 * null or non-numeric text.
	 */
	private String comJingdu;
	private String comWeidu;
	private String comAddress;
	/**
	 * tgNum is stored apart from tgList, so tgNum and tgList.size() can differ unless the caller
	 * sets both together.
	 */
	private int tgNum;
	private ArrayList<TgCell> tgList;
	public String getComId() {
		return comId;
	}
	public void setComId(String comId) {
		this.comId = comId;
	}
	public String getComName() {
		return comName;
	}
	public void setComName(String comName) {
		this.comName = comName;
	}
	public String getComJingdu() {
		return comJingdu;
	}
	public void setComJingdu(String comJingdu) {
		this.comJingdu = comJingdu;
	}
	public String getComWeidu() {
		return comWeidu;
	}
	public void setComWeidu(String comWeidu) {
		this.comWeidu = comWeidu;
	}
	public int getTgNum() {
		return tgNum;
	}
	public void setTgNum(int tgNum) {
		this.tgNum = tgNum;
	}
	public ArrayList<TgCell> getTgList() {
		return tgList;
	}
	public void setTgList(ArrayList<TgCell> tgList) {
		this.tgList = tgList;
	}
	public String getComAddress() {
		return comAddress;
	}
	public void setComAddress(String comAddress) {
		this.comAddress = comAddress;
	}

}
