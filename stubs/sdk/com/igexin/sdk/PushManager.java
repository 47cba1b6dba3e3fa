/*
 * Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), which cannot be had.
 * initialize() gives this device a client id (kept in the stand-in's own preferences) and
 * delivers the SDK's client-id broadcast (action 10002, "clientid") to the app's receiver.
 * Payload broadcasts (action 10001) come from a push server, which this stand-in has none of.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	/** The action the app's receiver listens on. */
	private static final String ACTION = "com.igexin.sdk.action.Qs2hg6mzn28PbfmCDUanI1";
	private static final String PREFS = "igexin_stub";
	private static final String KEY_CLIENT_ID = "clientid";
	private static PushManager instance;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * Registers the device: the first call makes its client id, every call hands it to the app.
	 */
	public boolean initialize(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String clientID = sp.getString(KEY_CLIENT_ID, null);
		if (clientID == null) {
			clientID = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_CLIENT_ID, clientID).commit();
		}
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientID);
		context.sendBroadcast(intent);
		return true;
	}

	/** The client id, or null while the device has not been registered. */
	public String getClientid(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CLIENT_ID, null);
	}
}
