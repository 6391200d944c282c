/*
 * Holds one notice from ApiService.getUserNotify. The reply carries no read state, so isRead is
 * set from the requested type alone: every notice in a type 1 list is unread and every notice in
 * any other list is read.
 */
package com.dalnorel.model;

public class UserNotify {
	private String userId;
	private String notifyId;
	private String notifyTitle;
	private String notifyContent;
	private String notifyTime;
	// 是否已读
	private boolean isRead;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}

	public String getNotifyTitle() {
		return notifyTitle;
	}

	public void setNotifyTitle(String notifyTitle) {
		this.notifyTitle = notifyTitle;
	}

	public String getNotifyContent() {
		return notifyContent;
	}

	public void setNotifyContent(String notifyContent) {
		this.notifyContent = notifyContent;
	}

	public String getNotifyTime() {
		return notifyTime;
	}

	public void setNotifyTime(String notifyTime) {
		this.notifyTime = notifyTime;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
}
