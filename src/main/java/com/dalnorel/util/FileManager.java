/*
 * Builds the directory for saved files by appending a fixed relative folder to
 * CommonUtil.getRootFilePath() after checking CommonUtil.hasSDCard().
 */
package com.dalnorel.util;

/**
 * 文件管理器
 */
public class FileManager {
	/**
	 * 获取储存文件的目录
	 */
	public static String getSaveFilePath() {
		if (CommonUtil.hasSDCard()) {
			return CommonUtil.getRootFilePath()
					+ "com.geniusgithub/files/";
		} else {
			return CommonUtil.getRootFilePath()
					+ "com.geniusgithub/files/";
		}
	}
}
