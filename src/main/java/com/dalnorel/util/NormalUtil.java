/*
 * String emptiness checks and dp-to-pixel conversion.
 */
package com.dalnorel.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * 	字符串判空与尺寸换算工具
 */
public class NormalUtil {
	/**判断字符串是否为空或为"null"**/
	public static boolean isNull(String string){
		boolean res = false;
		// Treats null, "" and the literal text "null" as empty; TextUtils.isEmpty runs first, so
		// equals is never called on null.
		if (TextUtils.isEmpty(string) || string.equals("null")){
			res = true;
		}
		return res;
	}

	/**
	 * dip to px 将dp转换成px
	 * @param context
	 * @param dipValue
	 * @return
	 */
	public static int dip2px(Context context, float dipValue) {
		int px;
		// With no Context, a density of 1 is assumed. Adding 0.5 before the int cast rounds
		// positive values half up: 11 dp at density 1.5 gives 16.5 + 0.5 = 17 px.
		if(context == null){
			px = (int) ((dipValue * 1) + 0.5f);
		}else{
			final float scale = context.getResources().getDisplayMetrics().density;
			px = (int) ((dipValue * scale) + 0.5f);
		}

		return px;
	}



}
