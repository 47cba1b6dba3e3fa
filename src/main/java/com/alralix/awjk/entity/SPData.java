/*
 * Holds three constant key strings, each equal to its name.
 */
package com.alralix.awjk.entity;

public class SPData {
	public static final String username = "username";
	public static final String password = "password";
	public final static String uid = "uid";
}
