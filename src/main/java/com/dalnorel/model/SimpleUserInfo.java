/*
 * Serializable bean for a user summary: name, avatar path, a time string and a description.
 * PtOrderInfo keeps a list of these as its team members.
 */
package com.dalnorel.model;

import java.io.Serializable;

public class SimpleUserInfo implements Serializable {
	/**
	 * Fixed at 1L so member lists serialized inside PtOrderInfo still read back after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String userName;
	// 头像地址
	private String userImage;
	/**
	 * Kept as a preformatted string, not parsed into a date here.
	 */
	private String userTime;
	private String userDesc;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	public String getUserTime() {
		return userTime;
	}

	public void setUserTime(String userTime) {
		this.userTime = userTime;
	}

	public String getUserDesc() {
		return userDesc;
	}

	public void setUserDesc(String userDesc) {
		this.userDesc = userDesc;
	}
}
