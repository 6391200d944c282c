/*
 * Static wrappers over android.util.Log at the debug, info, warn and error levels. Each call
 * passes its tag and text through only while the DEBUG constant is true.
 */
package com.dalnorel.jpush;

import android.util.Log;

/**
 * 推送日志：DEBUG 为 false 时不输出
 */
public class Logger {

	/**
	 * A compile-time constant, so when it is false the compiler can drop each Log call along with
	 * its if.
	 */
	private static final boolean DEBUG = true;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, msg);
		}
	}
}
