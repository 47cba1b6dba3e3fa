/*
 * Pairs one local file path and its Bitmap with the id and URL the server gives back, plus an
 * addPic flag that starts false. The accessors only store and return values.
 */
package com.alralix.awjk.entity;

import android.graphics.Bitmap;

public class MyUpload {
	private String filePath;
	private Bitmap bmp;
	
	public boolean isAddPic() {
		return addPic;
	}
	public void setAddPic(boolean addPic) {
		this.addPic = addPic;
	}
	private String serverID;
	private String serverURL;
	/**
	 * False unless setAddPic(true) is called.
	 */
	private boolean addPic = false;
	
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public Bitmap getBmp() {
		return bmp;
	}
	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}
	public String getServerID() {
		return serverID;
	}
	public void setServerID(String serverID) {
		this.serverID = serverID;
	}
	public String getServerURL() {
		return serverURL;
	}
	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}
	
	
	
}
