/*
 * Static helpers for API fields, input checks and time strings. Each check takes null and returns
 * false or gives the input back, and each uses String.matches, which has to match the whole
 * string.
 */
package com.dalnorel.util;

import android.graphics.Point;

import com.dalnorel.app.SystemConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串工具：接口字段转换、输入校验、时间格式化
 */
public class StringUtil {

	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

	/**
	 * 接口的 "1" 为 true，其它（含 null）为 false
	 */
	public static boolean getBoolByString(String str) {
		return "1".equals(str);
	}

	/**
	 * null 或去掉首尾空白后为空串
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 只由英文字母和空白组成（定位返回的省份为英文时用）
	 */
	public static boolean isEnglish(String str) {
		if (str == null) {
			return false;
		}
		return str.matches("[a-zA-Z\\s]+");
	}

	/**
	 * 手机号码：1 开头的 11 位数字
	 */
	public static boolean isMobileNumber(String mobile) {
		if (mobile == null) {
			return false;
		}
		// "13812345678" passes, while "12812345678" fails on its second digit and a 12-digit
		// number fails on length.
		return mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * 非负数字，可带小数点，如 "12"、"12.5"、"12."
	 */
	public static boolean isNumber(String str) {
		if (str == null) {
			return false;
		}
		// "12", "12.5" and "12." pass, while ".5", "-1" and "1,000" fail.
		return str.matches("\\d+(\\.\\d*)?");
	}

	/**
	 * 非负整数，且在 int 范围内
	 */
	public static boolean isNumberInt(String str) {
		// The regex rejects signs and spaces first; parseInt then catches overflow, so
		// "2147483648" returns false.
		if (str == null || !str.matches("\\d+")) {
			return false;
		}
		try {
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 手机号码中间四位显示为 *，如 138****1234
	 */
	public static String mobilePhoneEncode(String mobile) {
		// Any string shorter than 11 comes back unchanged; a longer one keeps its first 3 and last
		// 4 characters.
		if (mobile == null || mobile.length() < 11) {
			return mobile;
		}
		return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
	}

	/**
	 * 秒级时间戳转为 yyyy-MM-dd；不是数字时原样返回
	 */
	public static String getFormatDate(String time) {
		return formatUnixTime(time, DATE_FORMAT);
	}

	/**
	 * 秒级时间戳转为 yyyy-MM-dd HH:mm；不是数字时原样返回
	 */
	public static String getFormatTime(String time) {
		return formatUnixTime(time, TIME_FORMAT);
	}

	private static String formatUnixTime(String time, String pattern) {
		// A non-numeric value is returned untrimmed, just as it came in.
		if (time == null || !time.trim().matches("\\d+")) {
			return time;
		}
		// Seconds to milliseconds, e.g. "1" becomes 1000 ms; a digit string too long for a long
		// makes Long.parseLong throw NumberFormatException.
		long millis = Long.parseLong(time.trim()) * 1000L;
		// Formats in the device's default time zone and locale.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/**
	 * 单张图片缩略图的显示尺寸：边长为屏幕宽度一半的正方形
	 * （图片地址不带尺寸信息，所以各图相同）
	 */
	public static Point getThumbSize(String imageUrl) {
		// Integer division: a width of 1080 gives 540; an odd width of 1081 also gives 540.
		int side = SystemConfig.getWidth() / 2;
		return new Point(side, side);
	}
}
