/*
 * A serializable bean for one goods category: string id, icon, sort key and name, an integer level
 * and parent id, and show, hot and selected flags, all set and read through plain accessors with
 * no checks.
 */
package com.dalnorel.model;

import java.io.Serializable;

/**
 * 分类Model
 * 
 * 
 */
public class GoodsCate implements Serializable {
	/**
	 * Java serialization checks this value when reading; changing it makes streams written with
	 * the old value fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String cateId;
	private String cateIcon;
	private String cateSort;
	private String cateName;

	private boolean isShow;
	private int cateLevel;
	private boolean isHot;
	/**
	 * The parent id is an int while cateId is a String, so matching a child to its parent needs a
	 * conversion first.
	 */
	private int fatherId;

	/**
	 * isSelected is left out of toString, so two categories that differ only in this flag print
	 * alike.
	 */
	private boolean isSelected;

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public String toString() {
		return "GoodsCate [cateId=" + cateId + ", cateIcon=" + cateIcon
				+ ", cateSort=" + cateSort + ", cateName=" + cateName
				+ ", isShow=" + isShow + ", cateLevel=" + cateLevel
				+ ", isHot=" + isHot + ", fatherId=" + fatherId + "]";
	}

	public String getCateId() {
		return cateId;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	public String getCateIcon() {
		return cateIcon;
	}

	public void setCateIcon(String cateIcon) {
		this.cateIcon = cateIcon;
	}

	public String getCateSort() {
		return cateSort;
	}

	public void setCateSort(String cateSort) {
		this.cateSort = cateSort;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public int getCateLevel() {
		return cateLevel;
	}

	public void setCateLevel(int cateLevel) {
		this.cateLevel = cateLevel;
	}

	public boolean isHot() {
		return isHot;
	}

	public void setHot(boolean isHot) {
		this.isHot = isHot;
	}

	public int getFatherId() {
		return fatherId;
	}

	public void setFatherId(int fatherId) {
		this.fatherId = fatherId;
	}

}
