/*
 * Holds one evaluation's ID, user name, text and date; it has setters only, so the values are
 * stored but not read back through this class.
 */
package com.alralix.awjk.entity;

/**
 * One user's evaluation of a doctor.
 */
public class Recommend {
	private String id;
	private String username;
	private String content;
	private String date;

	public void setId(String id) {
		this.id = id;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDate(String date) {
		this.date = date;
	}
}
