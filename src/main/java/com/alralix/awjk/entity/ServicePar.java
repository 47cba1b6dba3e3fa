/*
 * Describes one purchasable service and can be built from a JSON object. Several JSON keys differ
 * from the field names: content comes from ProductInfo, speake from ProductExp and buyEndTime from
 * show_text. It is Serializable, so it can be passed whole between components.
 */
package com.alralix.awjk.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class ServicePar implements Serializable{
	/**
	 * Fixed so that serialized copies stay readable while the field set is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String productName;
	private String productCode;
	private String price;
	private String content;
	private String speake;
	private String buyEndTime;
	private boolean buy = false;
	
	public ServicePar() {
		
	}
	/**
	 * optString gives "" for a missing key, so every String field set here is non-null.
	 */
	public ServicePar(JSONObject json) {
		productName = json.optString("product_name");
		productCode = json.optString("product_code");
		price = json.optString("price");
		content = json.optString("ProductInfo");
		speake = json.optString("ProductExp");
		buyEndTime = json.optString("show_text");
		// Only the exact text "1" sets buy; for example "0", "true" or a missing key leave it
		// false.
		if(json.optString("buy_flag").equals("1"))
			buy = true;
		
		
	}
	
	
	public String getBuyEndTime() {
		return buyEndTime;
	}
	public void setBuyEndTime(String buyEndTime) {
		this.buyEndTime = buyEndTime;
	}
	public boolean isBuy() {
		return buy;
	}
	public void setBuy(boolean buy) {
		this.buy = buy;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getProductCode() {
		return productCode;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSpeake() {
		return speake;
	}
	public void setSpeake(String speake) {
		this.speake = speake;
	}
	
	
}
