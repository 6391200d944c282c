/*
 * Carries the site settings that ApiService.setAppData parses from the app_data reply and stores
 * with one setSiteInfo call, after every category list has parsed. Fields are plain values with
 * getters and setters and no checks, so whatever the parser hands over is kept exactly as given.
 */
package com.dalnorel.model;

/**
 * Site settings loaded at start. siteLat and siteLong are the fallback position when no location
 * is known.
 */
public class SiteInfo {
	private String siteName;
	private String siteNameAll;
	/**
	 * Parsed with Double.parseDouble from the site_lat text; getLat and getLong use the site pair
	 * only when both last known coordinates are below 1.0.
	 */
	private double siteLat;
	private double siteLong;
	/**
	 * Filled from the help_phone key; helpPhone2 comes from help_phone2 the same way, both as raw
	 * strings.
	 */
	private String helpPhone1;
	private String helpPhone2;
	/**
	 * Filled from the shop_address key, not from a key named after the field.
	 */
	private String siteAddress;
	// 最低提现金额
	private float minTixianNum;
	// 充值前是否需要推荐人
	private boolean isNeedTuiJian;
	// 商城图标地址
	private String shopIcon;
	// 商城名称
	private String shopName;

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getSiteNameAll() {
		return siteNameAll;
	}

	public void setSiteNameAll(String siteNameAll) {
		this.siteNameAll = siteNameAll;
	}

	public double getSiteLat() {
		return siteLat;
	}

	public void setSiteLat(double siteLat) {
		this.siteLat = siteLat;
	}

	public double getSiteLong() {
		return siteLong;
	}

	public void setSiteLong(double siteLong) {
		this.siteLong = siteLong;
	}

	public String getHelpPhone1() {
		return helpPhone1;
	}

	public void setHelpPhone1(String helpPhone1) {
		this.helpPhone1 = helpPhone1;
	}

	public String getHelpPhone2() {
		return helpPhone2;
	}

	public void setHelpPhone2(String helpPhone2) {
		this.helpPhone2 = helpPhone2;
	}

	public String getSiteAddress() {
		return siteAddress;
	}

	public void setSiteAddress(String siteAddress) {
		this.siteAddress = siteAddress;
	}

	public float getMinTixianNum() {
		return minTixianNum;
	}

	public void setMinTixianNum(float minTixianNum) {
		this.minTixianNum = minTixianNum;
	}

	public boolean isNeedTuiJian() {
		return isNeedTuiJian;
	}

	public void setNeedTuiJian(boolean isNeedTuiJian) {
		this.isNeedTuiJian = isNeedTuiJian;
	}

	public String getShopIcon() {
		return shopIcon;
	}

	public void setShopIcon(String shopIcon) {
		this.shopIcon = shopIcon;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
}
