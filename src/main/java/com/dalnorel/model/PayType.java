/*
 * Plain bean for one payment option: id, name, an icon code string and an isActive flag that marks
 * whether it can be chosen. New instances start inactive.
 */
package com.dalnorel.model;

public class PayType {
	private String payId;
	private String payName;
	// 图标代码
	private String payImage;
	// 是否可选
	private boolean isActive;

	public String getPayId() {
		return payId;
	}

	public void setPayId(String payId) {
		this.payId = payId;
	}

	public String getPayName() {
		return payName;
	}

	public void setPayName(String payName) {
		this.payName = payName;
	}

	public String getPayImage() {
		return payImage;
	}

	public void setPayImage(String payImage) {
		this.payImage = payImage;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
}
