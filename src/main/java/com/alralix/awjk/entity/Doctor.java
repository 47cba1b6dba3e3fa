/*
 * Plain data holder for one doctor: profile, hospital, booking, video and rating details, two
 * pairs of ids and passes, and a list of ServicePar entries. Every value, prices and counts
 * included, is stored as a String, so callers parse them. There is no validation or copying, and
 * any field not set stays null.
 */
package com.alralix.awjk.entity;

import java.util.List;

public class Doctor {
	private String doctorId;
	private String photoUrl;
	private String name;
	private String sex;
	private String titleName;
	private String hospital;
	/**
	 * Kept as text; no number format is checked here.
	 */
	private String bespokePrice;
	private String office;
	private String good;
	private String experience;
	private String bespokeTime;
	private String hospitalAddress;
	/**
	 * Text like the other counts, so "0" and an unset null must be told apart by the caller.
	 */
	private String spareSeat;//剩余量
	private String outTime;
	private String videoPrice;
	/**
	 * As with videoCallTimes and scoreTimes, the caller converts this text to a number.
	 */
	private String questionTimes;              //问题个数
	private String videoCallTimes;              //视频次数
	private String scoreTimes;                 //评分人次
	/**
	 * These two pairs of ids and passes use the same names as in LoginUser.
	 */
	private String subID;
	private String subPass;
	/**
	 * Stored exactly as given, next to subID and subPass.
	 */
	private String voipID;
	private String voipPass;
	private String info;
	/**
	 * Stays null until setService is called.
	 */
	private List<ServicePar> service;

	
	
	
	/**
	 * Returns the stored list itself, so changes made through it show up in this Doctor.
	 */
	public List<ServicePar> getService() {
		return service;
	}
	/**
	 * Keeps the caller's list reference rather than a copy.
	 */
	public void setService(List<ServicePar> service) {
		this.service = service;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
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
	public String getQuestionTimes() {
		return questionTimes;
	}
	public void setQuestionTimes(String questionTimes) {
		this.questionTimes = questionTimes;
	}
	public String getDoctorId() {
		return doctorId;
	}
	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}
	public String getExperience() {
		return experience;
	}
	public void setExperience(String experience) {
		this.experience = experience;
	}
	public String getBespokeTime() {
		return bespokeTime;
	}
	public void setBespokeTime(String bespokeTime) {
		this.bespokeTime = bespokeTime;
	}
	public String getOutTime() {
		return outTime;
	}
	public void setOutTime(String outTime) {
		this.outTime = outTime;
	}
	public String getSpareSeat() {
		return spareSeat;
	}
	public void setSpareSeat(String spareSeat) {
		this.spareSeat = spareSeat;
	}
	public String getBespokePrice() {
		return bespokePrice;
	}
	public void setBespokePrice(String bespokePrice) {
		this.bespokePrice = bespokePrice;
	}
	
	public String getHospitalAddress() {
		return hospitalAddress;
	}
	public void setHospitalAddress(String hospitalAddress) {
		this.hospitalAddress = hospitalAddress;
	}
	/**
	 * Kept apart from bespokePrice; neither is parsed or checked here.
	 */
	public String getVideoPrice() {
		return videoPrice;
	}
	public void setVideoPrice(String videoPrice) {
		this.videoPrice = videoPrice;
	}
	public String getVideoCallTimes() {
		return videoCallTimes;
	}
	public void setVideoCallTimes(String videoCallTimes) {
		this.videoCallTimes = videoCallTimes;
	}
	public String getScoreTimes() {
		return scoreTimes;
	}
	public void setScoreTimes(String scoreTimes) {
		this.scoreTimes = scoreTimes;
	}
	/**
	 * Held as text; nothing here loads or checks it.
	 */
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getTitleName() {
		return titleName;
	}
	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}
	public String getHospital() {
		return hospital;
	}
	public void setHospital(String hospital) {
		this.hospital = hospital;
	}
	public String getOffice() {
		return office;
	}
	public void setOffice(String office) {
		this.office = office;
	}
	public String getGood() {
		return good;
	}
	public void setGood(String good) {
		this.good = good;
	}
	
}
