/*
 * Holds one video call record, or one speaker's part of it, as strings plus an ordered list of
 * content parts. contents exists from construction, addContents appends in call order, and
 * getContents returns that same live list. The other fields are null until set, and userType only
 * has a setter.
 */
package com.alralix.awjk.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One video call record, or one speaker's part of it. contents starts empty, never null.
 */
public class VideoRecord {
	private String id;
	private String date;
	private String time;
	private String userType;
	private String userName;
	private String level;
	private String userPhoto;
	private List<QuestionContent> contents = new ArrayList<QuestionContent>();

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getUserPhoto() {
		return userPhoto;
	}
	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}
	public List<QuestionContent> getContents() {
		return contents;
	}
	/**
	 * Appends without checks, so a repeated part is stored twice.
	 */
	public void addContents(QuestionContent qc) {
		contents.add(qc);
	}
}
