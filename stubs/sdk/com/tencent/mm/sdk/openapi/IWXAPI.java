/*
 * Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), which cannot be had.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** Hands a request to WeChat, which answers at the app's wxapi entry activity. */
	boolean sendReq(BaseReq req);

	/** Reads WeChat's answer from the entry activity's intent and gives it to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
