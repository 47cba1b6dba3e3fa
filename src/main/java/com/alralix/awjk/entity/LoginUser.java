/*
 * Holds the logged-in user's identity, profile, credentials and two status flags in plain fields
 * with getters and setters. Strings start as null, infoFlag starts true and familyDoctor starts
 * false, so a fresh instance reads as having info and no family doctor.
 */
package com.alralix.awjk.entity;

public class LoginUser {
	private String uid;
	private String uidFlag;
	private String nikeName;
	/**
	 * Starts true, unlike familyDoctor, until setInfoFlag changes it.
	 */
	private boolean infoFlag = true;
	private boolean familyDoctor = false;
	
	private String id;
	private String username;
	/**
	 * Kept exactly as set; this class neither hashes nor clears it.
	 */
	private String password;
	private String picUrl;
	/**
	 * Same field names as the pair held in Doctor.
	 */
	private String voipID;
	private String voipPass;
	private String subID;
	private String subPass;
	private String level;
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUidFlag() {
		return uidFlag;
	}
	public void setUidFlag(String uidFlag) {
		this.uidFlag = uidFlag;
	}
	public String getNikeName() {
		return nikeName;
	}
	public void setNikeName(String nikeName) {
		this.nikeName = nikeName;
	}
	public boolean isInfoFlag() {
		return infoFlag;
	}
	public void setInfoFlag(boolean infoFlag) {
		this.infoFlag = infoFlag;
	}
	public boolean isFamilyDoctor() {
		return familyDoctor;
	}
	public void setFamilyDoctor(boolean familyDoctor) {
		this.familyDoctor = familyDoctor;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getVoipID() {
		return voipID;
	}
	public void setVoipID(String voipID) {
		this.voipID = voipID;
	}
	public String getVoipPass() {
		return voipPass;
	}
	public void setVoipPass(String voipPass) {
		this.voipPass = voipPass;
	}
	public String getSubID() {
		return subID;
	}
	public void setSubID(String subID) {
		this.subID = subID;
	}
	public String getSubPass() {
		return subPass;
	}
	public void setSubPass(String subPass) {
		this.subPass = subPass;
	}
	/**
	 * Kept as text; any ranking or parsing happens in the caller.
	 */
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	
	
}
