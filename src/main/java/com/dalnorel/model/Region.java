/*
 * Describes one region: regionId and preantId strings that link it to another Region, a name, a
 * regionType, two pinyin strings and a hot flag. Its toString prints all seven fields.
 */
package com.dalnorel.model;

/**
 * 地区
 * 
 * 
 */
public class Region {
	private String regionId;// 地址的id
	/**
	 * Both ids are Strings, so comparing preantId with another Region's regionId needs equals, not
	 * ==.
	 */
	private String preantId;// 父id
	private String regionName;// 地址名称
	/**
	 * regionType is a String, not a number, so a level check compares text.
	 */
	private String regionType;// 等级
	/**
	 * The group key and the full pinyin are separate fields; setting one does not update the
	 * other.
	 */
	private String regionPingYinIndex;// 拼音分组key
	private String regionPinYin;// 拼音全称
	private boolean isHot;// 是否是热门城市

	@Override
	public String toString() {
		return "Region [regionId=" + regionId + ", preantId=" + preantId
				+ ", regionName=" + regionName + ", regionType=" + regionType
				+ ", regionPingYinIndex=" + regionPingYinIndex
				+ ", regionPinYin=" + regionPinYin + ", isHot=" + isHot + "]";
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getPreantId() {
		return preantId;
	}

	public void setPreantId(String preantId) {
		this.preantId = preantId;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getRegionType() {
		return regionType;
	}

	public void setRegionType(String regionType) {
		this.regionType = regionType;
	}

	public String getRegionPingYinIndex() {
		return regionPingYinIndex;
	}

	public void setRegionPingYinIndex(String regionPingYinIndex) {
		this.regionPingYinIndex = regionPingYinIndex;
	}

	public String getRegionPinYin() {
		return regionPinYin;
	}

	public void setRegionPinYin(String regionPinYin) {
		this.regionPinYin = regionPinYin;
	}

	public boolean isHot() {
		return isHot;
	}

	public void setHot(boolean isHot) {
		this.isHot = isHot;
	}

}
