/*
 * Full profile of one shop: contact and address, two coordinate pairs, eight image URLs plus an
 * image list, counts, bank fields, collection state, and lists of comments, rooms and goods. The
 * class is Serializable, so the whole object graph can be written out by Java serialization or put
 * in an Android Intent extra. Almost every member is a plain getter or setter. toString prints
 * only part of the fields.
 */
package com.dalnorel.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ComInfo implements Serializable {
	/**
	 * The fixed serialVersionUID keeps stored instances readable after field changes that
	 * serialization treats as compatible. Changing the number makes older serialized data fail
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = -5706742265976515735L;
	// 微店收款user
	private String bankUserName;
	// 微店收款银行
	private String bankName;
	private String comId, comName, comDesc, address;
	/**
	 * comPhones is a list, while comPhone is a single string. The class never copies one into the
	 * other, so each must be filled on its own.
	 */
	private ArrayList<String> comPhones;
	/**
	 * commentCount is stored apart from commentList and is never computed from its size, so the
	 * two can disagree.
	 */
	private int dyqCount, commentCount;
	/**
	 * jingdu and weidu form one coordinate pair, and comMapLat and comMapLong form another. Both
	 * pairs are plain strings, and nothing here chooses between them; that choice falls to whoever
	 * reads the object.
	 */
	private String jingdu, weidu;
	private String comCateId, typeName;
	// 商家图片列表
	private ArrayList<String> imageList;
	// 是否是商城用户
	private boolean isDf;
	// 内部字段，不用服务器传
	private ArrayList<Comment> commentList;
	// 是否有V网址
	private boolean isHasVWap;
	// 英文商家类型,1美食，2度假，3酒店，4休闲，7商城，9微店
	private int marketType;
	// 如果商家为美食类商家，则含有列表
	private ArrayList<DfRoom> roomList;
	// 商家的网址
	private String vWebUrl;
	// 商家图片路径
	private String comImageUrl, comImageUrl2, comImageUrl3, comImageUrl4,
			comImageUrl5, comImageUrl6, comImageUrl7, comImageUrl8;
	// 商城商家的经纬度比较特殊
	private String comMapLat, comMapLong;
	// 商家联系电话、商家外卖内容
	private String comPhone, comContent;
	// 营业时间
	private String yingyeTime;
	// 商家与用户的距离
	private int distancd = 0;
	// 是否被用户收藏
	private boolean isUserCollect;
	/**
	 * collectId is not cleared when setUserCollect(false) is called, so callers must reset both
	 * together.
	 */
	private String collectId;
	// 美食商城，美食商城分为“商家介绍”和“商家菜品”
	private ArrayList<Goods> goodsList;

	public ArrayList<Goods> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(ArrayList<Goods> goodsList) {
		this.goodsList = goodsList;
	}

	/**
	 * Stored as given, with no check against the codes listed on the field.
	 */
	public int getMarketType() {
		return marketType;
	}

	public void setMarketType(int marketType) {
		this.marketType = marketType;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public ArrayList<String> getImageList() {
		return imageList;
	}

	public void setImageList(ArrayList<String> imageList) {
		this.imageList = imageList;
	}

	/**
	 * Serializing this object also serializes every element of commentList, roomList and
	 * goodsList. So Comment, DfRoom and Goods must be serializable whenever those lists are
	 * non-null, or writeObject throws NotSerializableException.
	 */
	public ArrayList<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<Comment> commentList) {
		this.commentList = commentList;
	}

	public boolean isDf() {
		return isDf;
	}

	public void setDf(boolean isDf) {
		this.isDf = isDf;
	}

	public int getDyqCount() {
		return dyqCount;
	}

	public void setDyqCount(int dyqCount) {
		this.dyqCount = dyqCount;
	}

	public ArrayList<DfRoom> getRoomList() {
		return roomList;
	}

	public void setRoomList(ArrayList<DfRoom> roomList) {
		this.roomList = roomList;
	}

	public String getComMapLat() {
		return comMapLat;
	}

	public void setComMapLat(String comMapLat) {
		this.comMapLat = comMapLat;
	}

	public String getComMapLong() {
		return comMapLong;
	}

	public void setComMapLong(String comMapLong) {
		this.comMapLong = comMapLong;
	}

	public String getComContent() {
		return comContent;
	}

	public void setComContent(String comContent) {
		this.comContent = comContent;
	}

	public String getComPhone() {
		return comPhone;
	}

	public void setComPhone(String comPhone) {
		this.comPhone = comPhone;
	}

	/**
	 * The eight image URLs are separate fields, not an array, so code that walks the images must
	 * call each numbered getter. imageList is never filled from these fields.
	 */
	public String getComImageUrl2() {
		return comImageUrl2;
	}

	public void setComImageUrl2(String comImageUrl2) {
		this.comImageUrl2 = comImageUrl2;
	}

	public String getComImageUrl3() {
		return comImageUrl3;
	}

	public void setComImageUrl3(String comImageUrl3) {
		this.comImageUrl3 = comImageUrl3;
	}

	public String getComImageUrl4() {
		return comImageUrl4;
	}

	public void setComImageUrl4(String comImageUrl4) {
		this.comImageUrl4 = comImageUrl4;
	}

	public String getComImageUrl5() {
		return comImageUrl5;
	}

	public void setComImageUrl5(String comImageUrl5) {
		this.comImageUrl5 = comImageUrl5;
	}

	public String getComImageUrl6() {
		return comImageUrl6;
	}

	public void setComImageUrl6(String comImageUrl6) {
		this.comImageUrl6 = comImageUrl6;
	}

	public String getComImageUrl7() {
		return comImageUrl7;
	}

	public void setComImageUrl7(String comImageUrl7) {
		this.comImageUrl7 = comImageUrl7;
	}

	public String getComImageUrl8() {
		return comImageUrl8;
	}

	public void setComImageUrl8(String comImageUrl8) {
		this.comImageUrl8 = comImageUrl8;
	}

	public String getComCateId() {
		return comCateId;
	}

	public void setComCateId(String comCateId) {
		this.comCateId = comCateId;
	}

	public String getYingyeTime() {
		return yingyeTime;
	}

	public void setYingyeTime(String yingyeTime) {
		this.yingyeTime = yingyeTime;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankUserName() {
		return bankUserName;
	}

	public void setBankUserName(String bankUserName) {
		this.bankUserName = bankUserName;
	}

	public String getBankNum() {
		return bankNum;
	}

	public void setBankNum(String bankNum) {
		this.bankNum = bankNum;
	}

	/**
	 * Declared after its accessors, which Java allows. Like bankName and bankUserName, it is
	 * included in toString.
	 */
	private String bankNum;

	/**
	 * Leaves out dyqCount, commentCount, imageList, isDf, commentList, marketType, roomList,
	 * comMapLat, comMapLong, comContent, distancd and goodsList, so none of these show when the
	 * object is printed.
	 */
	@Override
	public String toString() {
		return "ComInfo [comId=" + comId + ", comName=" + comName
				+ ", comDesc=" + comDesc + ", comPhones=" + comPhones
				+ ", comPhone=" + comPhone + ", jingdu=" + jingdu + ", weidu="
				+ weidu + ", address=" + address + ", isHasVWap=" + isHasVWap
				+ ", vWebUrl=" + vWebUrl + ", comImageUrl=" + comImageUrl
				+ ", comImageUrl2=" + comImageUrl2 + ", comImageUrl3="
				+ comImageUrl3 + ", comImageUrl4=" + comImageUrl4
				+ ", comImageUrl5=" + comImageUrl5 + ", comImageUrl6="
				+ comImageUrl6 + ", comImageUrl7=" + comImageUrl7
				+ ", comImageUrl8=" + comImageUrl8 + ", comCateId=" + comCateId
				+ ", yingyeTime=" + yingyeTime + ", bankName=" + bankName
				+ ", bankUserName=" + bankUserName + ", bankNum=" + bankNum
				+ ", typeName=" + typeName + ", isUserCollect=" + isUserCollect
				+ ", collectId=" + collectId + "]";
	}

	/**
	 * distancd is an int here but a float in ComCell. Copying a ComCell distance in needs a cast,
	 * and the cast drops the fraction, so 2.7 becomes 2.
	 */
	public int getDistancd() {
		return distancd;
	}

	public void setDistancd(int distancd) {
		this.distancd = distancd;
	}

	public boolean isUserCollect() {
		return isUserCollect;
	}

	public void setUserCollect(boolean isUserCollect) {
		this.isUserCollect = isUserCollect;
	}

	public String getCollectId() {
		return collectId;
	}

	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}

	public String getComId() {
		return comId;
	}

	public void setComId(String comId) {
		this.comId = comId;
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

	public ArrayList<String> getComPhones() {
		return comPhones;
	}

	public void setComPhones(ArrayList<String> comPhones) {
		this.comPhones = comPhones;
	}

	public String getJingdu() {
		return jingdu;
	}

	public void setJingdu(String jingdu) {
		this.jingdu = jingdu;
	}

	public String getWeidu() {
		return weidu;
	}

	public void setWeidu(String weidu) {
		this.weidu = weidu;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * The field isHasVWap keeps its "is" prefix, so the accessors come out as isHasVWap and
	 * setHasVWap.
	 */
	public boolean isHasVWap() {
		return isHasVWap;
	}

	public void setHasVWap(boolean isHasVWap) {
		this.isHasVWap = isHasVWap;
	}

	public String getComImageUrl() {
		return comImageUrl;
	}

	public void setComImageUrl(String comImageUrl) {
		this.comImageUrl = comImageUrl;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * The lowercase v after get and set keeps the accessor names in line with the field name
	 * vWebUrl. Bean introspection reads getvWebUrl as the property vWebUrl.
	 */
	public String getvWebUrl() {
		return vWebUrl;
	}

	public void setvWebUrl(String vWebUrl) {
		this.vWebUrl = vWebUrl;
	}

}
