/*
 * Reads one device from a JSON object at construction and exposes it through getters only, with no
 * setters, so the values never change after parsing. It is Serializable with a fixed
 * serialVersionUID of 1.
 */
package com.alralix.awjk.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One health device of the user, read from an item of userDev. Missing keys give "", except
 * picURL (a full URL), which stays null. type "1" is a blood-pressure meter with a left and a
 * right button.
 */
public class Device implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String type;
	private String model;
	private String name;
	private String sn;
	private String picURL;

	public Device(JSONObject json) {
		id = json.optString("dev_id");
		type = json.optString("dev_type");
		model = json.optString("dev_model");
		name = json.optString("dev_name");
		sn = json.optString("dev_sn");
		// optString gives "" for a missing pic_url, and the length check keeps picURL null in that
		// case; a non-empty value is stored unchanged.
		String pic = json.optString("pic_url");
		if (pic.length() > 0) {
			picURL = pic;
		}
	}

	public String getId() {
		return id;
	}
	public String getType() {
		return type;
	}
	public String getModel() {
		return model;
	}
	public String getName() {
		return name;
	}
	public String getSn() {
		return sn;
	}
	public String getPicURL() {
		return picURL;
	}
}
