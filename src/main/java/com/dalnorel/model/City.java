/*
 * Describes a city as a tree node. Children are held in subCities, and each node points back to
 * its parent by parentCityId. The class never checks that the two agree. citySx is the key
 * CityComparator sorts on. typeNum and typeIdsString are set separately, and nothing derives one
 * from the other.
 */
package com.dalnorel.model;

import java.util.ArrayList;

public class City {
	// 城市的ID，父城市ID，城市名字 和城市首字母
	private String cityId, parentCityId, cityName, citySx;
	// 城市的等级
	private int cityGrade;
	// 拼音
	private String pinYin;
	// 城市还拥有多种本地服务
	private int typeNum;

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public int getCityGrade() {
		return cityGrade;
	}

	public void setCityGrade(int cityGrade) {
		this.cityGrade = cityGrade;
	}

	public String getParentCityId() {
		return parentCityId;
	}

	public void setParentCityId(String parentCityId) {
		this.parentCityId = parentCityId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCitySx() {
		return citySx;
	}

	public void setCitySx(String citySx) {
		this.citySx = citySx;
	}

	// 子城市
	private ArrayList<City> subCities;

	// 本地服务类型ID
	private String typeIdsString;

	/**
	 * Null until setSubCities is called. A city without children may hold null rather than an
	 * empty list, so callers should check for both.
	 */
	public ArrayList<City> getSubCities() {
		return subCities;
	}

	public void setSubCities(ArrayList<City> subCities) {
		this.subCities = subCities;
	}

	public String getTypeIdsString() {
		return typeIdsString;
	}

	public void setTypeIdsString(String typeIdsString) {
		this.typeIdsString = typeIdsString;
	}

	/**
	 * toString calls the list's toString, which calls toString on each sub-city, so a deep tree
	 * gives a long nested string. Grade, pinyin and typeNum are left out.
	 */
	@Override
	public String toString() {
		return "City [cityId=" + cityId + ", parentCityId=" + parentCityId
				+ ", cityName=" + cityName + ", citySx=" + citySx
				+ ", subCities=" + subCities + ", typeIdsString="
				+ typeIdsString + "]";
	}

	public int getTypeNum() {
		return typeNum;
	}

	public void setTypeNum(int typeNum) {
		this.typeNum = typeNum;
	}
}
