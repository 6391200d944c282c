/*
 * One entry of a KdLog list: a description and a time, both kept as plain strings with no parsing.
 */
package com.dalnorel.model;

public class KdLogItem {

	private String remarkDesc;// 内容
	private String remarkTime;// 时间

	public String getRemarkDesc() {
		return remarkDesc;
	}

	public void setRemarkDesc(String remarkDesc) {
		this.remarkDesc = remarkDesc;
	}

	public String getRemarkTime() {
		return remarkTime;
	}

	public void setRemarkTime(String remarkTime) {
		this.remarkTime = remarkTime;
	}

}
