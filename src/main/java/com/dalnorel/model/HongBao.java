/*
 * Plain bean for one entry with serial number sn, name, money, minimum spend and validity window,
 * all kept as strings. It holds a raw status and a separate display text, statusString, which are
 * set independently. Nothing here parses amounts or dates.
 */
package com.dalnorel.model;

public class HongBao {
	private String sn;
	private String name;
	private String money;
	// 最低使用金额
	private String useMinPrice;
	private String startTime;
	private String endTime;
	/**
	 * Nothing here derives statusString from this value; each is set on its own.
	 */
	private String status;
	private String statusString;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getUseMinPrice() {
		return useMinPrice;
	}

	public void setUseMinPrice(String useMinPrice) {
		this.useMinPrice = useMinPrice;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusString() {
		return statusString;
	}

	public void setStatusString(String statusString) {
		this.statusString = statusString;
	}
}
