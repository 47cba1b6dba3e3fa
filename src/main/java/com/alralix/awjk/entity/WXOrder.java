/*
 * Holds the fields of one WeChat payment order read from a server JSON reply. sysID, from
 * log_pay_id, is the id WXPayEntryActivity sends back to the server to confirm payment.
 */
package com.alralix.awjk.entity;

import org.json.JSONObject;

public class WXOrder {
	private String wxID;
	private String sysID;
	private String sign;
	private String nonceStr;
	private String timeTemp;
	
	
	public WXOrder() {
		
	}
	/**
	 * optString turns any missing key into "", so no field set here is null.
	 */
	public WXOrder(JSONObject json) {
		wxID = json.optString("prepay_id");
		sysID = json.optString("log_pay_id");
		sign = json.optString("sign");
		nonceStr = json.optString("nonce_str");
		// The JSON key is timeTemp itself, unlike the other snake_case keys.
		timeTemp = json.optString("timeTemp");
	}
	
	
	
	public String getTimeTemp() {
		return timeTemp;
	}
	public void setTimeTemp(String timeTemp) {
		this.timeTemp = timeTemp;
	}
	public String getWxID() {
		return wxID;
	}
	public void setWxID(String wxID) {
		this.wxID = wxID;
	}
	public String getSysID() {
		return sysID;
	}
	public void setSysID(String sysID) {
		this.sysID = sysID;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getNonceStr() {
		return nonceStr;
	}
	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}	
}
