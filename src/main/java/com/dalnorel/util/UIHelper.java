/*
 * Shows a short or long Toast with the given message on the given context.
 */
package com.dalnorel.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 界面帮助类：弹出提示
 */
public class UIHelper {

	/**
	 * 弹出短时间提示
	 */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 弹出长时间提示
	 */
	public static void showToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
