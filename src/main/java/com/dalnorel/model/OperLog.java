/*
 * Holds one log line: its time, a description, and the added and removed amounts as display
 * strings, where either amount may be empty.
 */
package com.dalnorel.model;

public class OperLog {
	private String operTime;
	private String operDesc;
	// 增加的数量，没有时为空
	private String addString;
	// 减少的数量，没有时为空
	private String subString;

	public String getOperTime() {
		return operTime;
	}

	public void setOperTime(String operTime) {
		this.operTime = operTime;
	}

	public String getOperDesc() {
		return operDesc;
	}

	public void setOperDesc(String operDesc) {
		this.operDesc = operDesc;
	}

	public String getAddString() {
		return addString;
	}

	public void setAddString(String addString) {
		this.addString = addString;
	}

	public String getSubString() {
		return subString;
	}

	public void setSubString(String subString) {
		this.subString = subString;
	}
}
