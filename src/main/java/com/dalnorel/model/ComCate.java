/*
 * Shop category record with an ID, icon, sort value, name, market type and default flag. The class
 * also defines int constants that name the market type codes.
 */
package com.dalnorel.model;

public class ComCate {
	// 商家分类ID（ID对应被打开的Activity类型）
	public static final int MARKET_MEISHI = 1;
	public static final int MARKET_DIANYING = 2;
	public static final int MARKET_JIUDIAN = 3;
	public static final int MARKET_XIUXIAN = 4;
	public static final int MARKET_HUOGUO = 5;
	public static final int MARKET_LIREN = 6;
	public static final int MARKET_LVYOU = 7;
	public static final int MARKET_SHENGHUO = 8;
	public static final int MARKET_GOUWU = 9;
	// 默认和健身的分类都是16
	public static final int MARKET_DEFAULT = 16;
	/**
	 * MARKET_DEFAULT and MARKET_JIANSHEN are both 16. A switch over these constants can hold only
	 * one of them, because the compiler rejects duplicate case labels.
	 */
	public static final int MARKET_JIANSHEN = 16;

	private String cateId;
	private String cateIcon;
	/**
	 * cateSort is a String, so sorting by it as text puts "10" before "9" unless callers parse it
	 * first.
	 */
	private String cateSort;
	private String cateName;
	// 市场类型
	private int markrtType;

	// 是否为默认的类型
	private boolean isDf;

	/**
	 * The value is stored as given, with no check against the MARKET_ constants.
	 */
	public int getMarkrtType() {
		return markrtType;
	}

	public void setMarkrtType(int markrtType) {
		this.markrtType = markrtType;
	}

	/**
	 * markrtType is left out of this output.
	 */
	@Override
	public String toString() {
		return "ComCate [cateId=" + cateId + ", cateIcon=" + cateIcon
				+ ", cateSort=" + cateSort + ", cateName=" + cateName
				+ ", isDf=" + isDf + "]";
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

	public boolean isDf() {
		return isDf;
	}

	public void setDf(boolean isDf) {
		this.isDf = isDf;
	}
}
