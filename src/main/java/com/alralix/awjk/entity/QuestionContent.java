/*
 * Holds one message part as strings: an ID, the dataType code for the kind of part, its content
 * and three payment values. All are null until set and never converted or checked.
 */
package com.alralix.awjk.entity;

/**
 * One part of a message: dataType 1 text, 2 picture, 3 voice, 4 video, 5 payment request, 6 paid.
 */
public class QuestionContent {
	private String id;
	/**
	 * Kept as text, so comparisons must use the string codes, for example "2" for a picture, not
	 * the number 2.
	 */
	private String dataType;
	private String content;
	private String payPrice;
	private String payStatus;
	private String payType;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDataType() {
		return dataType;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPayPrice() {
		return payPrice;
	}
	public void setPayPrice(String payPrice) {
		this.payPrice = payPrice;
	}
	public String getPayStatus() {
		return payStatus;
	}
	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
}
