/*
 * Reads one conversation from a JSON item at construction and exposes it through getters only.
 * Text fields come straight from their keys, the date goes through MyUtil.pareToDate with a fixed
 * pattern, and the picture name is joined to MyGlobal.getPicUrl.
 */
package com.alralix.awjk.entity;

import org.json.JSONObject;

import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.tools.MyUtil;

/**
 * One conversation of the user with a doctor, read from an item of getQaListU. Missing keys give
 * "", and picURL stays null when the item has no picture.
 */
public class MyMsg {
	private String msgID;
	private String doctorID;
	private String doctorName;
	private String title;
	private String date;
	private String flag;
	private String level;
	private String picURL;

	public MyMsg(JSONObject json) {
		msgID = json.optString("qa_id");
		doctorID = json.optString("doctor_id");
		doctorName = json.optString("name");
		title = json.optString("title");
		date = MyUtil.pareToDate(json.optString("insert_time"), "yyyy-MM-dd HH:mm:ss");
		flag = json.optString("qa_flag");
		// The two-argument optString returns "0" instead of "" when "class" is absent.
		level = json.optString("class", "0");
		String pic = json.optString("pic_url");
		// A non-empty pic_url becomes a full URL by prefixing MyGlobal.getPicUrl; for example
		// "a.jpg" becomes that prefix followed by "a.jpg". An empty value leaves picURL null, so
		// callers must check before loading.
		if (pic.length() > 0) {
			picURL = MyGlobal.getPicUrl + pic;
		}
	}

	public String getMsgID() {
		return msgID;
	}
	public String getDoctorID() {
		return doctorID;
	}
	public String getDoctorName() {
		return doctorName;
	}
	public String getTitle() {
		return title;
	}
	public String getDate() {
		return date;
	}
	public String getFlag() {
		return flag;
	}
	public String getLevel() {
		return level;
	}
	public String getPicURL() {
		return picURL;
	}
}
