/*
 * Serializable holder for one delivery address: recipient, phone, region text, separate province,
 * city and district names, street detail, full address, zip code and a default flag. The class
 * keeps no rules between fields; each setter stores its value as given and each getter returns it.
 * Being Serializable lets it travel inside GoodsOrder, which is passed as an Intent extra.
 */
package com.dalnorel.model;

import java.io.Serializable;

/**
 * A delivery address. allAddress is set on its own by the order calls; it is not built from
 * baseAddress and extAddress here.
 */
public class Address implements Serializable {
	/**
	 * Fixed at 1L so instances serialized before a compatible field change still read back.
	 */
	private static final long serialVersionUID = 1L;

	private String addressId;
	// 收货人
	private String addressName;
	// 收货手机号
	private String addressPhone;
	// 省市区
	private String baseAddress;
	// 省、市、区，分开的，更新地址时原样发回
	private String proName;
	private String cityName;
	private String areaName;
	// 详细地址
	private String extAddress;
	// 完整地址
	private String allAddress;
	private String zipCode;
	// 是否默认地址
	private boolean isDefault;

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	public String getAddressPhone() {
		return addressPhone;
	}

	public void setAddressPhone(String addressPhone) {
		this.addressPhone = addressPhone;
	}

	public String getBaseAddress() {
		return baseAddress;
	}

	public void setBaseAddress(String baseAddress) {
		this.baseAddress = baseAddress;
	}

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getExtAddress() {
		return extAddress;
	}

	public void setExtAddress(String extAddress) {
		this.extAddress = extAddress;
	}

	public String getAllAddress() {
		return allAddress;
	}

	public void setAllAddress(String allAddress) {
		this.allAddress = allAddress;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	/**
	 * The field is named isDefault, and the accessors follow the JavaBean boolean form
	 * isDefault()/setDefault(); a new instance starts as false.
	 */
	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
