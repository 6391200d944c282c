/*
 * Holds one favourite from ApiService.getUserCollect, which sets type from the requested list and
 * fills the target fields from the keys matching that type; for type 2 the image is the first
 * entry of a comma list and targetDesc stays unset.
 */
package com.dalnorel.model;

public class UserCollect {
	private String collectId;
	// 1商家，2套餐
	private int type;
	/**
	 * Company uid for type 1, jhsid for type 2.
	 */
	private String targetId;
	private String targetTitle;
	private String targetSubTitle;
	private String targetDesc;
	private String targetImagePath;

	public String getCollectId() {
		return collectId;
	}

	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getTargetTitle() {
		return targetTitle;
	}

	public void setTargetTitle(String targetTitle) {
		this.targetTitle = targetTitle;
	}

	public String getTargetSubTitle() {
		return targetSubTitle;
	}

	public void setTargetSubTitle(String targetSubTitle) {
		this.targetSubTitle = targetSubTitle;
	}

	public String getTargetDesc() {
		return targetDesc;
	}

	public void setTargetDesc(String targetDesc) {
		this.targetDesc = targetDesc;
	}

	public String getTargetImagePath() {
		return targetImagePath;
	}

	public void setTargetImagePath(String targetImagePath) {
		this.targetImagePath = targetImagePath;
	}
}
