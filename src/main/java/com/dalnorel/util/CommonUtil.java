/*
 * Picks where the app's files go: external storage when it is mounted, otherwise the device data
 * directory.
 */
package com.dalnorel.util;

import android.os.Environment;

/**
 * 存储卡工具
 */
public class CommonUtil {

	/**
	 * 是否有可用的存储卡
	 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 文件根目录（以 / 结尾）：有存储卡时为存储卡目录，否则为 /data/data/
	 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		} else {
			// If the data directory is "/data", this yields "/data/data/".
			return Environment.getDataDirectory().getAbsolutePath() + "/data/";
		}
	}
}
