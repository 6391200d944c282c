/*
 * Plain bean for one app release: its version string, download url and update notes, stored as
 * given with no parsing or comparison.
 */
package com.dalnorel.model;

public class AppInfo {
	private String version;
	// 下载地址
	private String url;
	// 更新说明
	private String desc;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
