/*
 * Holds the six text fields of one push, each with a getter and setter. Because each field starts
 * as "", equals checks on getType or getQaType, as in MyNotificationActivity, do not fail on a
 * field the payload left out, as long as no setter stores null.
 */
package com.alralix.awjk.entity;

/**
 * One push payload. Every field starts as "", so a payload that failed to parse can still be
 * compared.
 */
public class PushMsg {
	private String type = "";
	private String msgID = "";
	private String userID = "";
	private String msg = "";
	private String qaType = "";
	private String dpType = "";

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getMsgID() {
		return msgID;
	}
	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getQaType() {
		return qaType;
	}
	public void setQaType(String qaType) {
		this.qaType = qaType;
	}
	public String getDpType() {
		return dpType;
	}
	public void setDpType(String dpType) {
		this.dpType = dpType;
	}
}
