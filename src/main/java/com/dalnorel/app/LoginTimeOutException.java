package com.dalnorel.app;

/**
 * 登录超时异常：接口返回 status "-2" 时抛出，message 为服务端的提示文字
 * kind 1 = 用户登录超时, 2 = 商户登录超时
 */
public class LoginTimeOutException extends Exception {

	private static final long serialVersionUID = 1L;

	private int kind;

	public LoginTimeOutException(String info, int kind) {
		super(info);
		this.kind = kind;
	}
}
