/*
 * Plain holder of one entry's type, title, text task count, picture URL and page URL. Title, tasks
 * and picURL have getters, while type and netURL only have setters.
 */
package com.alralix.awjk.entity;

/**
 * One "me and my expert" entry. tasks is a count as text.
 */
public class MyAndExpert {
	private String type;
	private String title;
	private String tasks;
	private String picURL;
	private String netURL;

	public void setType(String type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTasks() {
		return tasks;
	}
	public void setTasks(String tasks) {
		this.tasks = tasks;
	}
	public String getPicURL() {
		return picURL;
	}
	public void setPicURL(String picURL) {
		this.picURL = picURL;
	}
	public void setNetURL(String netURL) {
		this.netURL = netURL;
	}
}
