/*
 * Holds one company-side payment split as three float amounts plus a voucher name, id and flag,
 * each set and read through plain accessors with no checks and no derived values.
 */
package com.dalnorel.model;

public class ComPayNum {
	//公司需要付的现金、抵扣券、V点的数量
	private float targetNum;
	public float getTargetNum() {
		return targetNum;
	}
	public void setTargetNum(float targetNum) {
		this.targetNum = targetNum;
	}
	public float getDjqDiYongNum() {
		return djqDiYongNum;
	}
	public void setDjqDiYongNum(float djqDiYongNum) {
		this.djqDiYongNum = djqDiYongNum;
	}
	public float getVmoneyDiYongNum() {
		return vmoneyDiYongNum;
	}
	public void setVmoneyDiYongNum(float vmoneyDiYongNum) {
		this.vmoneyDiYongNum = vmoneyDiYongNum;
	}
	/**
	 * The three amounts default to 0.0f and the boolean to false until a setter runs; nothing here
	 * keeps isHasDjq consistent with whether djqId has been set.
	 */
	private float djqDiYongNum;
	private float vmoneyDiYongNum;
	private String djqName;
	private String djqId;
	private boolean isHasDjq;
	
	public String getDjqName() {
		return djqName;
	}
	public void setDjqName(String djqName) {
		this.djqName = djqName;
	}
	public String getDjqId() {
		return djqId;
	}
	public void setDjqId(String djqId) {
		this.djqId = djqId;
	}
	public boolean isHasDjq() {
		return isHasDjq;
	}
	public void setHasDjq(boolean isHasDjq) {
		this.isHasDjq = isHasDjq;
	}

}
