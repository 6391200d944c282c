/*
 * Checked exception whose only state is the message passed to Exception.
 */
package com.dalnorel.app;

/**
 * 应用程序异常：接口返回错误或网络连接异常时抛出，message 为给用户看的提示文字
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppException(String message) {
		super(message);
	}
}
