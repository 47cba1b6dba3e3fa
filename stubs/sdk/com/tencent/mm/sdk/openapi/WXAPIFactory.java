/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), which cannot be had.
 * There is no WeChat to pay with, so a payment is answered unpaid (errCode -1); only a test's own
 * call to setNextPayErrCode can make the next answer paid (0) or cancelled (-2).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	private static final int UNPAID = -1;
	private static int nextPayErrCode = UNPAID;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApiStub(context, appId);
	}

	/** For tests only: the errCode of the next payment answer, after which it is unpaid again. */
	public static synchronized void setNextPayErrCode(int errCode) {
		nextPayErrCode = errCode;
	}

	static synchronized int takePayErrCode() {
		int errCode = nextPayErrCode;
		nextPayErrCode = UNPAID;
		return errCode;
	}
}
