/*
 * Plain holder of one hospital's ID, name and doctor count, all strings set through setters;
 * HospitalAdapter shows the name and the count.
 */
package com.alralix.awjk.entity;

/**
 * One hospital and the number of its doctors, as text.
 */
public class Hospital {
	private String id;
	private String name;
	private String doctorNumber;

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
	public String getDoctorNumber() {
		return doctorNumber;
	}
	public void setDoctorNumber(String doctorNumber) {
		this.doctorNumber = doctorNumber;
	}
}
