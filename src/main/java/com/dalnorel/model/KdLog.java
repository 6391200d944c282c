/*
 * Groups one kd record: its name and number strings, an isGet flag, an integer status, and an
 * ordered list of KdLogItem entries.
 */
package com.dalnorel.model;

import java.util.ArrayList;

/**
 * 快递信息
 * 
 * 
 */
public class KdLog {
	private String kdName;
	private String kdNum;
	private boolean isGet;// 是否签收
	/**
	 * kdStatus is 0 until setKdStatus is called.
	 */
	private int kdStatus;// 快递状态
	/**
	 * The list is shared by reference through its accessors and stays null until it is set.
	 */
	private ArrayList<KdLogItem> logArrayList;

	public String getKdName() {
		return kdName;
	}

	public void setKdName(String kdName) {
		this.kdName = kdName;
	}

	public String getKdNum() {
		return kdNum;
	}

	public void setKdNum(String kdNum) {
		this.kdNum = kdNum;
	}

	public boolean isGet() {
		return isGet;
	}

	public void setGet(boolean isGet) {
		this.isGet = isGet;
	}

	public int getKdStatus() {
		return kdStatus;
	}

	public void setKdStatus(int kdStatus) {
		this.kdStatus = kdStatus;
	}

	public ArrayList<KdLogItem> getLogArrayList() {
		return logArrayList;
	}

	public void setLogArrayList(ArrayList<KdLogItem> logArrayList) {
		this.logArrayList = logArrayList;
	}

}
