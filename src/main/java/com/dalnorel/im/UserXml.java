/*
 * Plain holder for one parsed login packet's fields. XmlUtils.paserLoginXml creates it and fills
 * type, userId, userName, userDevice and userRandom, and returns null rather than a half-filled
 * instance when parsing fails; messageGroup and sendMessage have only their accessors in this
 * code.
 */
package com.dalnorel.im;

public class UserXml {
	/**
	 * Holds a TypeUtil code; paserLoginXml always sets it to LOGIN without reading the packet's
	 * own <type> text.
	 */
	private int type;
	private int messageGroup;
	private String userId;
	private String userName;
	private String userRandom;
	private String userDevice;
	private String sendMessage;
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getMessageGroup() {
		return messageGroup;
	}
	public void setMessageGroup(int messageGroup) {
		this.messageGroup = messageGroup;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserRandom() {
		return userRandom;
	}
	public void setUserRandom(String userRandom) {
		this.userRandom = userRandom;
	}
	public String getUserDevice() {
		return userDevice;
	}
	public void setUserDevice(String userDevice) {
		this.userDevice = userDevice;
	}
	public String getSendMessage() {
		return sendMessage;
	}
	public void setSendMessage(String sendMessage) {
		this.sendMessage = sendMessage;
	}
}
