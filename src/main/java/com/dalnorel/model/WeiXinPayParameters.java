/*
 * Filled by ApiService.getComWeiXinPayParameters only when the reply status is "1": orderId from
 * the top level and the other five fields from the nested appApiParameters object, all as strings.
 */
package com.dalnorel.model;

/**
 * The fields a WeChat PayReq needs, plus the order id the payment belongs to.
 */
public class WeiXinPayParameters {
	private String orderId;
	private String partnerId;
	private String prepayId;
	private String noncestr;
	/**
	 * Kept as the server's string, not parsed to a number.
	 */
	private String timestamp;
	private String sign;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public void setPrepayId(String prepayId) {
		this.prepayId = prepayId;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
