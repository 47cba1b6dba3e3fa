/*
 * Reads one payment request from JSON, or starts empty through the no-argument constructor.
 * service is never read from JSON; it is filled later through setService and is null until then.
 */
package com.alralix.awjk.entity;

import java.util.List;

import org.json.JSONObject;

/**
 * A payment request of a question, read from the top level of getQaPayInfo. Missing keys give "".
 * status "1" means unpaid; type "1" means the user buys a product.
 */
public class Order {
	private String doctorID;
	private String doctorName;
	private String showMsg;
	private String type;
	private String status;
	private String payTime;
	private List<ServicePar> service;

	/**
	 * Leaves every field null, unlike the JSON constructor, which gives "" for missing keys.
	 */
	public Order() {

	}
	public Order(JSONObject json) {
		doctorID = json.optString("doctor_id");
		doctorName = json.optString("doctor_name");
		showMsg = json.optString("show_msg");
		type = json.optString("type");
		status = json.optString("status");
		payTime = json.optString("pay_time");
	}

	public String getDoctorID() {
		return doctorID;
	}
	public String getDoctorName() {
		return doctorName;
	}
	public String getShowMsg() {
		return showMsg;
	}
	public String getType() {
		return type;
	}
	public String getStauts() {
		return status;
	}
	public String getPayTime() {
		return payTime;
	}
	public List<ServicePar> getService() {
		return service;
	}
	public void setService(List<ServicePar> service) {
		this.service = service;
	}
}
