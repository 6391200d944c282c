/*
 * Carries one goods item's data: category and brand id strings, text fields, eight image slots, a
 * weight, price and integral values kept as strings, the saleNum, lookNum and goodsNum counters,
 * and several display flags. Every field sits behind a plain getter and setter that stores or
 * returns the value as given, with no validation and no defaults beyond Java's null, 0 and false.
 * Unlike GoodsCate it does not implement Serializable. It overrides toString but not equals or
 * hashCode, so two instances with equal fields still compare unequal.
 */
package com.dalnorel.model;

/**
 * 商品Model
 * 
 * 
 */
public class GoodsInfo {
	private String goodsId;
	private String goodsName;
	private String goodsDesc;
	private String goodsContent;
	/**
	 * The category id is a String like GoodsCate's cateId, so the two can be matched with equals
	 * and no conversion.
	 */
	private String goodsCateId;
	private String goodsBrandId;
	/**
	 * Images sit in eight fixed slots, not a list; code that gathers them must call each getter in
	 * turn and skip any slot still null.
	 */
	private String goodsImage;
	private String goodsImage2;
	private String goodsImage3;
	private String goodsImage4;
	private String goodsImage5;
	private String goodsImage6;
	private String goodsImage7;
	private String goodsImage8;
	/**
	 * Weight is a float, so decimal weights are held approximately; 0.1f is not exactly one tenth.
	 */
	private float goodsWeight;
	/**
	 * The prices and the integral value are Strings: any sum or comparison must parse them first.
	 * Float.parseFloat throws NumberFormatException on an empty or non-numeric value and
	 * NullPointerException on null.
	 */
	private String goodsPrice;// 售价
	private String goodsIntegral;
	/**
	 * The three counters are ints that start at 0 and change only through their setters.
	 */
	private int saleNum;
	private int lookNum;
	private int goodsNum;
	/**
	 * Under JavaBeans naming, the pair isBaoYou and setBaoYou exposes a property called baoYou,
	 * while the field itself is isBaoYou. Tools that bind by field and tools that bind by accessor
	 * therefore see different names, and the same holds for every is-prefixed boolean below.
	 */
	private boolean isBaoYou;
	private boolean isXuni;// 是否为虚拟商品
	private boolean isSingleButton;// 是否显示单独结算
	private String buttonName;// 单独结算按钮的显示文字
	private String goodsMarketPrice;// 市场价
	/**
	 * getShowImage returns the stored image whatever this flag says, so callers must test
	 * isUseShowImage themselves before choosing showImage over goodsImage.
	 */
	private boolean isUseShowImage;//是否使用showimage对外展示
	private String showImage;//是否使用showimage对外展示的图片
 
	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsDesc() {
		return goodsDesc;
	}

	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}

	public String getGoodsContent() {
		return goodsContent;
	}

	public void setGoodsContent(String goodsContent) {
		this.goodsContent = goodsContent;
	}

	public String getGoodsCateId() {
		return goodsCateId;
	}

	public void setGoodsCateId(String goodsCateId) {
		this.goodsCateId = goodsCateId;
	}

	public String getGoodsBrandId() {
		return goodsBrandId;
	}

	public void setGoodsBrandId(String goodsBrandId) {
		this.goodsBrandId = goodsBrandId;
	}

	public String getGoodsImage() {
		return goodsImage;
	}

	public void setGoodsImage(String goodsImage) {
		this.goodsImage = goodsImage;
	}

	public String getGoodsImage2() {
		return goodsImage2;
	}

	public void setGoodsImage2(String goodsImage2) {
		this.goodsImage2 = goodsImage2;
	}

	public String getGoodsImage3() {
		return goodsImage3;
	}

	public void setGoodsImage3(String goodsImage3) {
		this.goodsImage3 = goodsImage3;
	}

	public String getGoodsImage4() {
		return goodsImage4;
	}

	public void setGoodsImage4(String goodsImage4) {
		this.goodsImage4 = goodsImage4;
	}

	public String getGoodsImage5() {
		return goodsImage5;
	}

	public void setGoodsImage5(String goodsImage5) {
		this.goodsImage5 = goodsImage5;
	}

	public String getGoodsImage6() {
		return goodsImage6;
	}

	public void setGoodsImage6(String goodsImage6) {
		this.goodsImage6 = goodsImage6;
	}

	public String getGoodsImage7() {
		return goodsImage7;
	}

	public void setGoodsImage7(String goodsImage7) {
		this.goodsImage7 = goodsImage7;
	}

	public String getGoodsImage8() {
		return goodsImage8;
	}

	public void setGoodsImage8(String goodsImage8) {
		this.goodsImage8 = goodsImage8;
	}

	public float getGoodsWeight() {
		return goodsWeight;
	}

	public void setGoodsWeight(float goodsWeight) {
		this.goodsWeight = goodsWeight;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getGoodsIntegral() {
		return goodsIntegral;
	}

	public void setGoodsIntegral(String goodsIntegral) {
		this.goodsIntegral = goodsIntegral;
	}

	public int getSaleNum() {
		return saleNum;
	}

	public void setSaleNum(int saleNum) {
		this.saleNum = saleNum;
	}

	public int getLookNum() {
		return lookNum;
	}

	public void setLookNum(int lookNum) {
		this.lookNum = lookNum;
	}

	public int getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(int goodsNum) {
		this.goodsNum = goodsNum;
	}


	public boolean isBaoYou() {
		return isBaoYou;
	}

	public void setBaoYou(boolean isBaoYou) {
		this.isBaoYou = isBaoYou;
	}

	public boolean isXuni() {
		return isXuni;
	}

	public void setXuni(boolean isXuni) {
		this.isXuni = isXuni;
	}

	public boolean isSingleButton() {
		return isSingleButton;
	}

	public void setSingleButton(boolean isSingleButton) {
		this.isSingleButton = isSingleButton;
	}

	public String getButtonName() {
		return buttonName;
	}

	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}

 

	public String getGoodsMarketPrice() {
		return goodsMarketPrice;
	}

	public void setGoodsMarketPrice(String goodsMarketPrice) {
		this.goodsMarketPrice = goodsMarketPrice;
	}



	public boolean isUseShowImage() {
		return isUseShowImage;
	}

	public void setUseShowImage(boolean isUseShowImage) {
		this.isUseShowImage = isUseShowImage;
	}

	public String getShowImage() {
		return showImage;
	}

	public void setShowImage(String showImage) {
		this.showImage = showImage;
	}

	/**
	 * Prints each field from goodsId through buttonName twice, once read directly and once through
	 * its getter. It then appends the class, the identity hashCode and Object's own toString; the
	 * market price and show-image fields are not printed. Calling super.toString rather than
	 * toString avoids endless recursion. Because hashCode is not overridden, the same hash appears
	 * twice: a hashCode of 255 prints as hashCode()=255 and again as GoodsInfo@ff.
	 */
	@Override
	public String toString() {
		return "GoodsInfo [goodsId=" + goodsId + ", goodsName=" + goodsName
				+ ", goodsDesc=" + goodsDesc + ", goodsContent=" + goodsContent
				+ ", goodsCateId=" + goodsCateId + ", goodsBrandId="
				+ goodsBrandId + ", goodsImage=" + goodsImage
				+ ", goodsImage2=" + goodsImage2 + ", goodsImage3="
				+ goodsImage3 + ", goodsImage4=" + goodsImage4
				+ ", goodsImage5=" + goodsImage5 + ", goodsImage6="
				+ goodsImage6 + ", goodsImage7=" + goodsImage7
				+ ", goodsImage8=" + goodsImage8 + ", goodsWeight="
				+ goodsWeight + ", goodsPrice=" + goodsPrice
				+ ", goodsIntegral=" + goodsIntegral + ", saleNum=" + saleNum
				+ ", lookNum=" + lookNum + ", goodsNum=" + goodsNum
				+ ", isBaoYou=" + isBaoYou + ", isXuni=" + isXuni
				+ ", isSingleButton=" + isSingleButton + ", buttonName="
				+ buttonName + ", getGoodsId()=" + getGoodsId()
				+ ", getGoodsName()=" + getGoodsName() + ", getGoodsDesc()="
				+ getGoodsDesc() + ", getGoodsContent()=" + getGoodsContent()
				+ ", getGoodsCateId()=" + getGoodsCateId()
				+ ", getGoodsBrandId()=" + getGoodsBrandId()
				+ ", getGoodsImage()=" + getGoodsImage()
				+ ", getGoodsImage2()=" + getGoodsImage2()
				+ ", getGoodsImage3()=" + getGoodsImage3()
				+ ", getGoodsImage4()=" + getGoodsImage4()
				+ ", getGoodsImage5()=" + getGoodsImage5()
				+ ", getGoodsImage6()=" + getGoodsImage6()
				+ ", getGoodsImage7()=" + getGoodsImage7()
				+ ", getGoodsImage8()=" + getGoodsImage8()
				+ ", getGoodsWeight()=" + getGoodsWeight()
				+ ", getGoodsPrice()=" + getGoodsPrice()
				+ ", getGoodsIntegral()=" + getGoodsIntegral()
				+ ", getSaleNum()=" + getSaleNum() + ", getLookNum()="
				+ getLookNum() + ", getGoodsNum()=" + getGoodsNum()
				+ ", isBaoYou()=" + isBaoYou() + ", isXuni()=" + isXuni()
				+ ", isSingleButton()=" + isSingleButton()
				+ ", getButtonName()=" + getButtonName() + ", getClass()="
				+ getClass() + ", hashCode()=" + hashCode() + ", toString()="
				+ super.toString() + "]";
	}

	 
}
