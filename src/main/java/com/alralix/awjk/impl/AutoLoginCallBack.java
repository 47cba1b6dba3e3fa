/*
 * One-method callback: loginResult receives true when the automatic login ended with a signed-in
 * user, and false otherwise.
 */
package com.alralix.awjk.impl;

/**
 * Told whether the automatic login gave a signed-in user.
 */
public interface AutoLoginCallBack {
	void loginResult(boolean rst);
}
