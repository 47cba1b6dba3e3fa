/*
 * Receives the WeChat SDK callback for a payment, shows its status and, on success, asks the app's
 * server to confirm the order before closing. Both onCreate and onNewIntent hand the incoming
 * intent to the IWXAPI, which reports results through onResp. A successful pay response starts
 * ServerConnection, whose background call sends the id held in PayTypeActivity.orderWX to the
 * server. The static pay_ret is reset to false whenever an intent is handled and set true only by
 * resBack, after that server call returns without throwing.
 */
package com.alralix.awjk.activity.wxapi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjk.activity.PayTypeActivity;
import com.alralix.awjk.activity.PublicActivity;
import com.alralix.awjk.activity.R;
import com.alralix.awjk.tools.MyGlobal;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends PublicActivity implements IWXAPIEventHandler{
	public static boolean pay_ret = false; 
	
	private TextView tvPayRet;
    
    private IWXAPI api;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		setTitle(getString(R.string.pay_result_title));
		
		tvPayRet = (TextView)findViewById(R.id.tvPayRet);
		
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        api.handleIntent(getIntent(), this);
        
        pay_ret = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that getIntent returns the newest intent rather than the one that first
		// started the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
        pay_ret = false;
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: pay response
		if (resp.getType() == 5) {
			tvPayRet.setText("正在确认支付情况，请稍后...");
			// errCode 0 is the only case that contacts the server; -2 and any other code just
			// toast, show errStr and close with pay_ret still false.
			if(resp.errCode == 0){
				showWait(true);
				// Flag 1 selects the only branch handled in doInBackground and onPostExecute.
				new ServerConnection(1).execute();		
			}else{
				if (resp.errCode == -2) {
					Toast.makeText(this, "您取消了支付", Toast.LENGTH_SHORT).show();// 交易取消
					tvPayRet.setText(resp.errStr);
					finish();
				}else{
					Toast.makeText(this, "支付过程出现了问题", Toast.LENGTH_SHORT).show(); // 支付失败
					tvPayRet.setText(resp.errStr);
					finish();
				}
			}
		}
	}
	
	private void resBack(){		
		pay_ret = true;
		finish();
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					MyGlobal.netService.wxPayRes(PayTypeActivity.orderWX.getSysID());					
					break;
				}
				// Reached only if wxPayRes returns without throwing; a flag other than 1 also
				// lands here with no call made.
				isError = false;
			} catch (Exception e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String[] result) {
			showWait(false);
			// On failure the activity stays open showing the waiting text, and pay_ret stays
			// false.
			if (isError) {
				Toast.makeText(WXPayEntryActivity.this, msg, Toast.LENGTH_SHORT).show();
			} else {
				switch (flag) {
				case 1:
					resBack();
					break;
				}
				super.onPostExecute(result);		
			}
		}
	}
}
