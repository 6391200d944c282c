/*
 * Bundles two float values, czBiLi and minCzNum, a list of CzLevel entries, a czSlogan string and
 * an isUserVip flag, each stored and returned as given.
 */
package com.dalnorel.model;

import java.util.ArrayList;

public class MoneyCzData {
	/**
	 * Both values are floats, so numbers like 0.1 are held approximately; compare them with a
	 * tolerance rather than ==.
	 */
	private float czBiLi;
	private float minCzNum;
	private ArrayList<CzLevel> czLevelArray;
	private String czSlogan;
	private boolean isUserVip;

	public float getCzBiLi() {
		return czBiLi;
	}

	public void setCzBiLi(float czBiLi) {
		this.czBiLi = czBiLi;
	}

	public float getMinCzNum() {
		return minCzNum;
	}

	public void setMinCzNum(float minCzNum) {
		this.minCzNum = minCzNum;
	}

	public ArrayList<CzLevel> getCzLevelArray() {
		return czLevelArray;
	}

	public void setCzLevelArray(ArrayList<CzLevel> czLevelArray) {
		this.czLevelArray = czLevelArray;
	}

	public String getCzSlogan() {
		return czSlogan;
	}

	public void setCzSlogan(String czSlogan) {
		this.czSlogan = czSlogan;
	}

	public boolean isUserVip() {
		return isUserVip;
	}

	public void setUserVip(boolean isUserVip) {
		this.isUserVip = isUserVip;
	}

}
