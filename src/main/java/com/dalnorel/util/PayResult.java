/*
 * Pulls the resultStatus and result values out of a raw payment result string with one regular
 * expression per key. A null input leaves both fields null, and a key not found also gives null.
 */
package com.dalnorel.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果解析
 * 结果串形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	/**
	 * 取 key={...} 花括号中的值：到下一个 ";键={" 或结尾为止，值中可以含有 ; 和 }
	 */
	private String getValue(String content, String key) {
		// Traced on resultStatus={9000};memo={a;b};result={x}: resultStatus yields "9000", and
		// result yields "x" because the lazy group stops at the first "}" followed by ";word={" or
		// the end; the leading ^ or ; keeps a longer key ending in the same name from matching.
		Pattern p = Pattern.compile("(?:^|;)" + key + "=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);
		Matcher m = p.matcher(content.trim());
		if (m.find()) {
			return m.group(1);
		}
		return null;
	}

	/**
	 * 交易状态码：9000 成功，8000 处理中
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
