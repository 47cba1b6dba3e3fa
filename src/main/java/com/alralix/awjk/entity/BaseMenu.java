/*
 * Holds one department button's ID, name and picture URL as plain text set through setters, with
 * no checks; each field stays null until its setter runs.
 */
package com.alralix.awjk.entity;

/**
 * One department button. The "more" entry has no picURL.
 */
public class BaseMenu {
	private String id;
	private String name;
	private String picURL;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPicURL() {
		return picURL;
	}
	public void setPicURL(String picURL) {
		this.picURL = picURL;
	}
}
