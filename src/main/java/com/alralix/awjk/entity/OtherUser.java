/*
 * Holds one third-party account's ID, nickname, type and picture URL as strings, each with a
 * getter and setter. It is Serializable with a fixed serialVersionUID of 1, so it can be put into
 * a Bundle or Intent.
 */
package com.alralix.awjk.entity;

import java.io.Serializable;

/**
 * A third-party account: type "1" QQ, "2" WeChat, "3" Sina.
 */
public class OtherUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String nikeName;
	private String type;
	private String picURL;

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getNikeName() {
		return nikeName;
	}
	public void setNikeName(String nikeName) {
		this.nikeName = nikeName;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPicURL() {
		return picURL;
	}
	public void setPicURL(String picURL) {
		this.picURL = picURL;
	}
}
