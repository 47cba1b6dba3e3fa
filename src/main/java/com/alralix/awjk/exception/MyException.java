/*
 * Checked exception whose message is the server's text for the user, passed straight to
 * Exception's constructor.
 */
package com.alralix.awjk.exception;

/**
 * An error the server reported, with its message for the user.
 */
public class MyException extends Exception {
	private static final long serialVersionUID = 1L;

	public MyException(String msg) {
		super(msg);
	}
}
