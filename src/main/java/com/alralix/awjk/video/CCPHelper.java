/*
 * Holds the VoIP account in static fields and one lazily created device in a synchronized
 * singleton.
 */
package com.alralix.awjk.video;

import com.hisun.phone.core.voice.CCPCall;
import com.hisun.phone.core.voice.Device;

/**
 * 类名：CCPHelper 描述：视频通话帐号与设备
 * The VoIP account fields are set after each login; createDevice makes the SDK device for them once
 * the SDK is initialised.
 */
public class CCPHelper {
	public static String VOIP_ID;
	public static String VOIP_PSW;
	public static String SUB_ID;
	public static String SUB_PWD;

	private static CCPHelper instance;
	private Device device;

	public static synchronized CCPHelper getInstance() {
		if (instance == null) {
			instance = new CCPHelper();
		}
		return instance;
	}

	/**
	 * 创建设备
	 */
	public void createDevice() {
		// Reads VOIP_ID and VOIP_PSW at call time, so set them first. Each call replaces the
		// earlier device.
		device = CCPCall.createDevice(VOIP_ID, VOIP_PSW);
	}

	/**
	 * 获得设备，未创建时为null
	 */
	public Device getDeviceHelper() {
		return device;
	}
}
