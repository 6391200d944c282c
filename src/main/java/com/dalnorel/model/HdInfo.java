/*
 * Holds one hd record: key, title, id, image, the hdZjNum and hdJiangPin strings, an open flag, a
 * list of TgInfoComCell entries, duiJiang text and a web description. Each field sits behind a
 * plain getter and setter, and the class has no toString override.
 */
package com.dalnorel.model;

import java.util.ArrayList;

public class HdInfo {

	private String hdKey;
	private String hdTitle;// 当前活动标题
	private String hdId;// 活动id
	private String hdImage;//活动图片
	/**
	 * hdZjNum is kept as a String, so any numeric use needs parsing.
	 */
	private String hdZjNum;// 中奖注册数
	private boolean isOpen;// 是否开奖
	private String hdJiangPin;// 奖品标题
	/**
	 * The setter stores the caller's list reference and the getter returns that same list, so
	 * edits made through either side show in this object. The field stays null until it is set.
	 */
	private ArrayList<TgInfoComCell> serverList;
	private String duiJiang;
	private String hdWebDesc;
	
	public String getHdTitle() {
		return hdTitle;
	}

	public void setHdTitle(String hdTitle) {
		this.hdTitle = hdTitle;
	}

	public String getHdKey() {
		return hdKey;
	}

	public void setHdKey(String hdKey) {
		this.hdKey = hdKey;
	}

	public String getHdId() {
		return hdId;
	}

	public void setHdId(String hdId) {
		this.hdId = hdId;
	}

	public String getHdImage() {
		return hdImage;
	}

	public void setHdImage(String hdImage) {
		this.hdImage = hdImage;
	}

	public String getHdZjNum() {
		return hdZjNum;
	}

	public void setHdZjNum(String hdZjNum) {
		this.hdZjNum = hdZjNum;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public String getHdJiangPin() {
		return hdJiangPin;
	}

	public void setHdJiangPin(String hdJiangPin) {
		this.hdJiangPin = hdJiangPin;
	}

	public ArrayList<TgInfoComCell> getServerList() {
		return serverList;
	}

	public void setServerList(ArrayList<TgInfoComCell> serverList) {
		this.serverList = serverList;
	}

	public String getDuiJiang() {
		return duiJiang;
	}

	public void setDuiJiang(String duiJiang) {
		this.duiJiang = duiJiang;
	}

	public String getHdWebDesc() {
		return hdWebDesc;
	}

	public void setHdWebDesc(String hdWebDesc) {
		this.hdWebDesc = hdWebDesc;
	}
 

 
	 
}
