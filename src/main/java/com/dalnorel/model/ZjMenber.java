/*
 * A mutable record with three String fields, zjName, zjLc and zjDesc, each behind a plain getter
 * and setter.
 */
package com.dalnorel.model;

public class ZjMenber {
	/**
	 * All three fields start as null until they are set.
	 */
	private String zjName, zjLc, zjDesc;

	public String getZjName() {
		return zjName;
	}

	public void setZjName(String zjName) {
		this.zjName = zjName;
	}

	public String getZjLc() {
		return zjLc;
	}

	public void setZjLc(String zjLc) {
		this.zjLc = zjLc;
	}

	public String getZjDesc() {
		return zjDesc;
	}

	public void setZjDesc(String zjDesc) {
		this.zjDesc = zjDesc;
	}

}
