/*
 * Treats null, the empty string or a string made only of spaces, tabs, carriage returns and
 * newlines as empty.
 */
package com.dalnorel.util;

/**
 * 字符串操作工具
 */
public class StringUtils {

	/**
	 * 判断字符串是否为空：null、空串或只含空白字符（空格、制表、回车、换行）都算空
	 */
	public static boolean isEmpty(String input) {
		if (input == null || "".equals(input)) {
			return true;
		}
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Only these four characters count as blank; other whitespace makes the string
			// non-empty.
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}
}
