/*
 * Holds one question, chat message or list row as strings plus an ordered list of content parts.
 * The scalar fields stay null until their setters run. contents is created with the object,
 * addContents appends in call order, and getContents hands out the live list, so changes made
 * through it show in the object.
 */
package com.alralix.awjk.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One question, chat message or list row. contents starts empty, never null.
 */
public class Question {
	private String id;
	private String title;
	private String date;
	private String username;
	private String level;
	private String redFlag;
	private String userPhotoUrl;
	private String categoryCodeName;
	private String type;
	private String msgID;
	private String close;
	/**
	 * Created once and never replaced, so getContents always returns the same list.
	 */
	private List<QuestionContent> contents = new ArrayList<QuestionContent>();

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getRedFlag() {
		return redFlag;
	}
	public void setRedFlag(String redFlag) {
		this.redFlag = redFlag;
	}
	public String getUserPhotoUrl() {
		return userPhotoUrl;
	}
	public void setUserPhotoUrl(String userPhotoUrl) {
		this.userPhotoUrl = userPhotoUrl;
	}
	public String getCategoryCodeName() {
		return categoryCodeName;
	}
	public void setCategoryCodeName(String categoryCodeName) {
		this.categoryCodeName = categoryCodeName;
	}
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
	public void setClose(String close) {
		this.close = close;
	}
	public List<QuestionContent> getContents() {
		return contents;
	}
	/**
	 * No null or duplicate check: a part added twice appears twice.
	 */
	public void addContents(QuestionContent qc) {
		contents.add(qc);
	}
}
