/*
 * Plain holder of a family member's ID, name and photo value, all strings that stay null until
 * their setters run.
 */
package com.alralix.awjk.entity;

/**
 * One family member of the signed-in user.
 */
public class Member {
	private String id;
	private String name;
	private String photo;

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
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
