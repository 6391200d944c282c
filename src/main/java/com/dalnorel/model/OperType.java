/*
 * Selectable option bean: an int code, a name, a subtitle and an isSelected flag that callers
 * toggle with setSelected. New instances start unselected.
 */
package com.dalnorel.model;

public class OperType {
	private int operType;
	private String operName;
	private String subTitle;
	/**
	 * The model itself holds the selection, so clearing other options is left to the caller.
	 */
	private boolean isSelected;

	public int getOperType() {
		return operType;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}

	public String getOperName() {
		return operName;
	}

	public void setOperName(String operName) {
		this.operName = operName;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
