/*
 * getWxUserToken returns an instance with only the token pair, getWxUserInfo returns a fresh one
 * with every field and the token copied from its argument, and userWxLogin sends every field
 * except the access token to the account endpoint.
 */
package com.dalnorel.model;

/**
 * WeChat login data: the token step fills accessToken and openId, the user-info step the rest.
 */
public class WxThirdUserInfo {
	private String wxAccessToken;
	private String wxOpenId;
	private String wxUserName;
	private String wxUserImage;
	/**
	 * Whatever the reply holds under sex, read as text.
	 */
	private String wxUserSex;
	/**
	 * Read with optString, so a reply without unionid gives an empty string instead of an
	 * exception.
	 */
	private String wxUnionid;
	private String wxCountry;
	private String wxProvince;
	private String wxCity;

	public String getWxAccessToken() {
		return wxAccessToken;
	}

	public void setWxAccessToken(String wxAccessToken) {
		this.wxAccessToken = wxAccessToken;
	}

	public String getWxOpenId() {
		return wxOpenId;
	}

	public void setWxOpenId(String wxOpenId) {
		this.wxOpenId = wxOpenId;
	}

	public String getWxUserName() {
		return wxUserName;
	}

	public void setWxUserName(String wxUserName) {
		this.wxUserName = wxUserName;
	}

	public String getWxUserImage() {
		return wxUserImage;
	}

	public void setWxUserImage(String wxUserImage) {
		this.wxUserImage = wxUserImage;
	}

	public String getWxUserSex() {
		return wxUserSex;
	}

	public void setWxUserSex(String wxUserSex) {
		this.wxUserSex = wxUserSex;
	}

	public String getWxUnionid() {
		return wxUnionid;
	}

	public void setWxUnionid(String wxUnionid) {
		this.wxUnionid = wxUnionid;
	}

	public String getWxCountry() {
		return wxCountry;
	}

	public void setWxCountry(String wxCountry) {
		this.wxCountry = wxCountry;
	}

	public String getWxProvince() {
		return wxProvince;
	}

	public void setWxProvince(String wxProvince) {
		this.wxProvince = wxProvince;
	}

	public String getWxCity() {
		return wxCity;
	}

	public void setWxCity(String wxCity) {
		this.wxCity = wxCity;
	}
}
