/*
 * Flat record for one shop: phone, ID, name, description, longitude and latitude, address, image
 * URL, category ID and name, and a float distance. The setters pass values through unchanged.
 */
package com.dalnorel.model;

public class ComCell {
	private String comTel;

	public String getComTel() {
		return comTel;
	}

	public void setComTel(String comTel) {
		this.comTel = comTel;
	}

	/**
	 * Longitude and latitude are kept as strings. Any map or distance code has to parse them, so a
	 * malformed value fails there and not in this class.
	 */
	public String getComJindu() {
		return comJindu;
	}

	public void setComJindu(String comJindu) {
		this.comJindu = comJindu;
	}

	public String getComWeidu() {
		return comWeidu;
	}

	public void setComWeidu(String comWeidu) {
		this.comWeidu = comWeidu;
	}

	// 商家ID，商家名字，商家描述,商家的经度、纬度,商家地址,商家图片
	private String comId, comName, comDesc, comJindu, comWeidu, comAddress,
			comImageUrl;
	//商家分类ID
	private String comTypeId;
	//商家分类的名字
	private String comTypeName;
	
	// 距离
	private float distancd;

	public String getComId() {
		return comId;
	}

	public void setComId(String comId) {
		this.comId = comId;
	}

	public String getComTypeId() {
		return comTypeId;
	}

	public void setComTypeId(String comTypeId) {
		this.comTypeId = comTypeId;
	}

	public String getComTypeName() {
		return comTypeName;
	}

	public void setComTypeName(String comTypeName) {
		this.comTypeName = comTypeName;
	}

	
	/**
	 * This class fixes no unit for the distance. It defaults to 0.0 when never set, which looks
	 * the same as a shop at zero distance.
	 */
	public float getDistancd() {
		return distancd;
	}

	public void setDistancd(float distancd) {
		this.distancd = distancd;
	}

	public String getComName() {
		return comName;
	}

	public void setComName(String comName) {
		this.comName = comName;
	}

	public String getComDesc() {
		return comDesc;
	}

	public void setComDesc(String comDesc) {
		this.comDesc = comDesc;
	}

	public String getComImageUrl() {
		return comImageUrl;
	}

	public void setComImageUrl(String comImageUrl) {
		this.comImageUrl = comImageUrl;
	}

	public String getComAddress() {
		return comAddress;
	}

	public void setComAddress(String comAddress) {
		this.comAddress = comAddress;
	}
}
