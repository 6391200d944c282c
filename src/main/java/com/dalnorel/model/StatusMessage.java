package com.dalnorel.model;

/**
 * Result of a request: status tells success, message carries the server's text. subMessage and
 * otherMessage are only filled by the calls that have them and stay null otherwise.
 */
public class StatusMessage {
	// 请求是否成功
	private boolean isStatus;
	// 服务器返回的提示信息
	private String message;
	// 附加信息（如签到的明日提示）
	private String subMessage;
	// 其他信息（如签到的当前数量）
	private String otherMessage;

	public boolean isStatus() {
		return isStatus;
	}

	public void setStatus(boolean isStatus) {
		this.isStatus = isStatus;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSubMessage() {
		return subMessage;
	}

	public void setSubMessage(String subMessage) {
		this.subMessage = subMessage;
	}

	public String getOtherMessage() {
		return otherMessage;
	}

	public void setOtherMessage(String otherMessage) {
		this.otherMessage = otherMessage;
	}
}
