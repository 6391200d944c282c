package com.dalnorel.model;

/**
 * message is a payload as well as a text: depending on the call it holds an id, a fee or the
 * server's error text.
 */
public class BoolMessage {
	// 操作是否成功
	private boolean isBool;
	// 返回的信息或数据（如地址id、运费、订单id）
	private String message;

	public boolean isBool() {
		return isBool;
	}

	public void setBool(boolean isBool) {
		this.isBool = isBool;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
