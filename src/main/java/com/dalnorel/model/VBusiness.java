/*
 * Holds a business account: login name, password and token, company profile, map point, an
 * optional V address and an error pair. Every field is a plain value with getter and setter,
 * stored without checks, so string forms stay as given: citiesIds keeps its bracketed list text
 * and the map points their decimal text until a caller parses them.
 */
package com.dalnorel.model;

/**
 * The logged-in business account. The map points stay strings; callers parse them as doubles.
 */
public class VBusiness {
	private String uId;
	private String uName;
	private String uPass;
	private String uToken;
	// 商家类型
	private String typeId;
	// 联系人
	private String lxrname;
	// 所属城市id，形如[1,2]
	private String citiesIds;
	private String cityName;
	private String address;
	// 经度
	private String mapPointX;
	// 纬度
	private String mapPointY;
	private String companyName;
	private String tel;
	private String companyDesc;
	// 是否有V网址
	private boolean isHasVurl;
	/**
	 * Read together with isHasVurl; the flag is its own field and is not derived from whether vurl
	 * is empty.
	 */
	private String vurl;
	private String companyIconUrl;
	/**
	 * The flag and errorInfo are independent fields; setting one leaves the other as it was, so a
	 * caller reporting an error sets both.
	 */
	private boolean isError;
	private String errorInfo;

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public String getuPass() {
		return uPass;
	}

	public void setuPass(String uPass) {
		this.uPass = uPass;
	}

	public String getuToken() {
		return uToken;
	}

	public void setuToken(String uToken) {
		this.uToken = uToken;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getLxrname() {
		return lxrname;
	}

	public void setLxrname(String lxrname) {
		this.lxrname = lxrname;
	}

	public String getCitiesIds() {
		return citiesIds;
	}

	public void setCitiesIds(String citiesIds) {
		this.citiesIds = citiesIds;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMapPointX() {
		return mapPointX;
	}

	public void setMapPointX(String mapPointX) {
		this.mapPointX = mapPointX;
	}

	public String getMapPointY() {
		return mapPointY;
	}

	public void setMapPointY(String mapPointY) {
		this.mapPointY = mapPointY;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getCompanyDesc() {
		return companyDesc;
	}

	public void setCompanyDesc(String companyDesc) {
		this.companyDesc = companyDesc;
	}

	public boolean isHasVurl() {
		return isHasVurl;
	}

	public void setHasVurl(boolean isHasVurl) {
		this.isHasVurl = isHasVurl;
	}

	public String getVurl() {
		return vurl;
	}

	public void setVurl(String vurl) {
		this.vurl = vurl;
	}

	public String getCompanyIconUrl() {
		return companyIconUrl;
	}

	public void setCompanyIconUrl(String companyIconUrl) {
		this.companyIconUrl = companyIconUrl;
	}

	public boolean isError() {
		return isError;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}
