/*
 * Holds a tip's ID, title and picture URL; ID and picture URL have getters, while title only has a
 * setter.
 */
package com.alralix.awjk.entity;

/**
 * One health tip shown in the main screen's pager.
 */
public class Tip {
	private String id;
	private String title;
	private String picUrl;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
