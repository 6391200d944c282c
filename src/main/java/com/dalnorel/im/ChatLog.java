/*
 * Holds one received group message as a sender name and content text, with RECEIVE_MESSAGE as the
 * only type constant it declares; the type has a getter but no setter.
 */
package com.dalnorel.im;

/**
 * 聊天记录：SocketThread 收到的一条群消息
 */
public class ChatLog {

	// 消息类型
	public static final int RECEIVE_MESSAGE = 1;

	private String userName;		// 发送人
	private String messageContent;	// 消息内容
	private int messageType;		// 消息类型，未设置时为 0

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public int getMessageType() {
		return messageType;
	}
}
