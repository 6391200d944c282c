/*
 * Holds one company entry for a detail screen: ApiService.getTgInfo builds it from a group-buy
 * reply and getActivityInfo from an activity reply, each filling every field.
 */
package com.dalnorel.model;

import java.util.ArrayList;

public class TgInfoComCell {
	private String comId;
	private String comName;
	private String comAddress;
	/**
	 * Set from mapxx, and weidu below from mapyy; both stay as the server's strings with no
	 * parsing.
	 */
	private String jingdu;
	private String weidu;
	/**
	 * Built by splitting the tel text, on "/" in getTgInfo and on "," in getActivityInfo.
	 */
	private ArrayList<String> phoneList;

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

	public String getComAddress() {
		return comAddress;
	}

	public void setComAddress(String comAddress) {
		this.comAddress = comAddress;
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

	public ArrayList<String> getPhoneList() {
		return phoneList;
	}

	public void setPhoneList(ArrayList<String> phoneList) {
		this.phoneList = phoneList;
	}
}
