/*
 * Holds the two strings of one payment answer, money and url, with getters and setters and no
 * checks; the length test on url is left to the caller.
 */
package com.alralix.awjk.entity;

/**
 * A payment answer. A url longer than 4 characters means the balance is too low and money is the
 * amount to top up.
 */
public class PublicRet {
	private String money;
	private String url;

	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
