/*
 * Describes one selectable entry in a list of levels, with amounts as floats, a level id and a
 * selection flag toggled through setSelect.
 */
package com.dalnorel.model;

public class CzLevel {
	//积分充值等级，积分充值价格列表中的一项
	private String id;
	private float integral;
	private float zengSongIntegral;
	private String userLevelId;
	private float czNum;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public float getIntegral() {
		return integral;
	}
	public void setIntegral(float integral) {
		this.integral = integral;
	}
	public float getZengSongIntegral() {
		return zengSongIntegral;
	}
	public void setZengSongIntegral(float zengSongIntegral) {
		this.zengSongIntegral = zengSongIntegral;
	}
	public String getUserLevelId() {
		return userLevelId;
	}
	public void setUserLevelId(String userLevelId) {
		this.userLevelId = userLevelId;
	}
	public float getCzNum() {
		return czNum;
	}
	public void setCzNum(float czNum) {
		this.czNum = czNum;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	/**
	 * isSelect starts false; the accessors follow the JavaBean boolean pattern, so the bean
	 * property is named "select", not "isSelect".
	 */
	private boolean isSelect;
}
