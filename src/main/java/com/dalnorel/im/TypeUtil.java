/*
 * Integer packet-type codes that XmlUtils writes into and reads from each packet's <type> element;
 * the values skip 7, and the close-confirm code is 99.
 */
package com.dalnorel.im;

public class TypeUtil {
	// 登陆服务器数据包
	public static final int LOGIN = 1;
	// 客户端发送给服务器的数据包
	public static final int CLIENT_2_SERVER_MESSAGE = 2;
	// 服务器发送发送给客户端的数据包
	public static final int SERBER_2_CLIENT_MESSAGE = 3;
	// 用于刷新用户列表的XML数据包
	public static final int USER_LIST = 4;
	
	// 客户端关闭指令
	public static final int CLIENT_CLOSE = 5;

	// 服务器关闭指令
	public static final int SERVER_CLOSE = 6;
	
	
	// 客户端关闭确认指令
	public static final int CLIENT_CLOSE_CONFIRM = 99;

	
	// 服务器向客户端发送的登陆结果
	public static final int USER_LOGIN_RESULT = 8;
}
