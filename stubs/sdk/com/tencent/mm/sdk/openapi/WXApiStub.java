/*
 * Stand-in for the WeChat SDK's IWXAPI implementation (com.tencent.mm.sdk.openapi), which cannot
 * be had. sendReq starts the app's <package>.wxapi.WXPayEntryActivity with the request, as WeChat
 * does after a payment, and handleIntent turns that intent into the answer.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

class WXApiStub implements IWXAPI {
	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_PREPAY_ID = "_wxapi_payreq_prepayid";
	/** The request type of a payment. */
	private static final int TYPE_PAY = 5;

	private final Context context;
	private final String appId;
	private boolean registered = false;

	WXApiStub(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		registered = appId != null && appId.equals(this.appId);
		return registered;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		// Only a PayReq with a prepayId is sent here; share and login requests, which the real SDK
		// hands to WeChat, return false.
		if (!registered || !(req instanceof PayReq) || ((PayReq) req).prepayId == null) {
			return false;
		}
		Intent intent = new Intent();
		intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
		intent.putExtra(EXTRA_TYPE, req.getType());
		intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return false;
		}
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != TYPE_PAY
				|| intent.getStringExtra(EXTRA_PREPAY_ID) == null) {
			return false;
		}
		BaseResp resp = new BaseResp(TYPE_PAY);
		resp.errCode = WXAPIFactory.takePayErrCode();
		if (resp.errCode == -2) {
			resp.errStr = "用户取消";
		} else if (resp.errCode != 0) {
			resp.errStr = "支付未完成";
		}
		handler.onResp(resp);
		return true;
	}
}
