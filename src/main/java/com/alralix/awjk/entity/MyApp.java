/*
 * Holds the four strings of one update answer: the two flags, the change text and the download
 * address. Each has a getter and setter, and nothing is parsed or checked.
 */
package com.alralix.awjk.entity;

/**
 * The answer of the update check. newFlag "0" means a new version; updateFlag "2" means the update
 * is forced.
 */
public class MyApp {
	private String newFlag;
	/**
	 * Compared as text against the codes in the class comment, so it must hold exactly "2" for a
	 * forced update.
	 */
	private String updateFlag;
	private String updateContent;
	private String downloadURL;

	public String getNewFlag() {
		return newFlag;
	}
	public void setNewFlag(String newFlag) {
		this.newFlag = newFlag;
	}
	public String getUpdateFlag() {
		return updateFlag;
	}
	public void setUpdateFlag(String updateFlag) {
		this.updateFlag = updateFlag;
	}
	public String getUpdateContent() {
		return updateContent;
	}
	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}
	public String getDownloadURL() {
		return downloadURL;
	}
	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}
}
