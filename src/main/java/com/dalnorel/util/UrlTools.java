/*
 * Tests whether a string is an http or https address and extracts the host name from one.
 */
package com.dalnorel.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 网址工具
 */
public class UrlTools {

	/**
	 * 是否为 http/https 网址
	 */
	public static boolean isUrl(String url) {
		if (url == null) {
			return false;
		}
		return url.trim().matches("(?i)https?://[^\\s/?#]+.*");
	}

	/**
	 * 取网址的主机名，如 http://www.app-host.example/a.php 得到 www.app-host.example
	 */
	public static String getHostUrl(String url) throws MalformedURLException {
		return new URL(url.trim()).getHost();
	}
}
