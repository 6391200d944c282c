/*
 * Caches screen dimensions in static fields. init fills width and height from the display metrics,
 * and setters let screens overwrite them. getStatusHeight looks up the platform status_bar_height
 * dimension on each call instead of reading the stored top.
 */
package com.dalnorel.app;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 系统配置：保存屏幕宽高与状态栏高度，供界面计算尺寸
 */
public class SystemConfig {

	private static int width;	// 屏幕宽度(px)
	private static int hight;	// 屏幕高度(px)
	private static int top;		// 状态栏高度(px)

	/**
	 * 初始化：先按应用的显示参数记录屏幕宽高，界面可以再用 setWidth/setHight 更新
	 */
	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		hight = dm.heightPixels;
	}

	/**
	 * 获取状态栏高度，取不到时为 0
	 */
	public static int getStatusHeight(Context context) {
		int statusHeight = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when no such resource exists, which leaves the result at 0.
		if (resourceId > 0) {
			statusHeight = context.getResources().getDimensionPixelSize(resourceId);
		}
		return statusHeight;
	}

	public static int getWidth() {
		return width;
	}

	public static void setWidth(int width) {
		SystemConfig.width = width;
	}

	public static void setHight(int hight) {
		SystemConfig.hight = hight;
	}

	public static void setTop(int top) {
		SystemConfig.top = top;
	}
}
