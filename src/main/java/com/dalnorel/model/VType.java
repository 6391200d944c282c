/*
 * A mutable record for one VType. It holds id, names, a fatherId, a show count and image data as
 * Strings plus a hasImage flag, each with a plain getter and setter.
 */
package com.dalnorel.model;

public class VType {
	/**
	 * fatherId is a plain String with no reference to another VType object, so walking to a parent
	 * means looking it up by id. showNum is also a String.
	 */
	private String typeId, typeName, fatherId, showNum, typeSubName, typeImagePath;
	/**
	 * hasImage is set on its own and is not derived from typeImagePath. The two can disagree, for
	 * example hasImage false with a non-null path.
	 */
	private boolean hasImage;
	
	public boolean isHasImage() {
		return hasImage;
	}

	public void setHasImage(boolean hasImage) {
		this.hasImage = hasImage;
	}

	public String getTypeImagePath() {
		return typeImagePath;
	}

	public void setTypeImagePath(String typeImagePath) {
		this.typeImagePath = typeImagePath;
	}

	public String getTypeSubName() {
		return typeSubName;
	}

	public void setTypeSubName(String typeSubName) {
		this.typeSubName = typeSubName;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getFatherId() {
		return fatherId;
	}

	public void setFatherId(String fatherId) {
		this.fatherId = fatherId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getShowNum() {
		return showNum;
	}

	public void setShowNum(String showNum) {
		this.showNum = showNum;
	}

}
