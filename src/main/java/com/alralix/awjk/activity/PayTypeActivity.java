/*
 * Lets the user pay the amount from the "money" extra by one of two routes, chosen with two radio
 * buttons. Type 1 (rbZ) opens WebActivity and closes. Type 2 (rbW), the default, first asks the
 * server for a WeChat order in a background task and stores it in the static orderWX. It then
 * lazily creates and registers the WeChat API and sends a PayReq built from that order. The screen
 * closes at once if the amount is missing or no user is logged in.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.alralix.awjk.entity.WXOrder;
import com.alralix.awjk.tools.MyGlobal;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PayTypeActivity extends PublicActivity {
	/**
	 * Static so the WeChat order fetched in the background task stays reachable from other classes
	 * after this activity finishes.
	 */
	public static WXOrder orderWX;
	public static final String wxAppID="YOUR_WX_APP_ID";
	public static final String partnerid="YOUR_WX_PARTNER_ID";
	private RadioButton rbZ,rbW;
	private Button bPay;
	private IWXAPI wxApi;
	/**
	 * 1 selects the web route and 2 selects WeChat; the default of 2 means pressing pay without
	 * touching a radio button uses WeChat.
	 */
	private int payType=2;
	private String money="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_type);
		setTitle(getString(R.string.pt_title));
		
		rbZ=(RadioButton) findViewById(R.id.rbZ);
		rbW=(RadioButton) findViewById(R.id.rbW);
		bPay=(Button) findViewById(R.id.bPay);
		init();
	}
	private void init() {
		money=getIntent().getStringExtra("money");
		// Both an amount and a logged-in user are required, since the WeChat order request sends
		// MyGlobal.lu's id.
		if(money==null||money.length()==0){
			Toast.makeText(this, "无法获取金额", Toast.LENGTH_SHORT).show();
			finish();
		}else if(MyGlobal.lu==null){
			Toast.makeText(this, "未登录", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			rbZ.setOnClickListener(new MyOnClickListener());
			rbW.setOnClickListener(new MyOnClickListener());
			bPay.setOnClickListener(this);
		}
	}
	private void initWXPay() {
		wxApi = WXAPIFactory.createWXAPI(this, wxAppID);
		wxApi.registerApp(wxAppID);
	}
	private void openWXPay() {
		PayReq request = new PayReq();
		request.appId=wxAppID;
		request.partnerId=partnerid;
		request.prepayId=orderWX.getWxID();
		// Fixed package value that the WeChat SDK expects for app payments; the other fields come
		// from the server-built order.
		request.packageValue="Sign=WXPay";
		request.nonceStr= orderWX.getNonceStr();
		request.timeStamp=orderWX.getTimeTemp();
		request.sign=orderWX.getSign();
		wxApi.sendReq(request);
		// The activity closes right after handing the request to WeChat, so the payment outcome is
		// not awaited here.
		finish();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bPay:
			toPay();
			break;
		}
		super.onClick(v);
	}
	private void toPay() {
		if(payType==1){
			Intent intent=new Intent();
			intent.putExtra("title", "支付宝充值");
			intent.setClass(this, WebActivity.class);
			startActivity(intent);
			// The web route also closes this screen immediately after starting WebActivity.
			finish();
		}else if(payType==2)
			payByWX();
	}
	private void payByWX() {
		showWait(true);
		new ServerConnection(1).execute();
	}
	private void selectPayType(View v) {
		// Unchecks the other button itself, so only one stays checked and payType follows the last
		// click.
		if(v.getId()==rbZ.getId()){
			payType=1;
			rbW.setChecked(false);
		}else{
			payType=2;
			rbZ.setChecked(false);
		}
	}
	private void payByWxBack() {
		if(wxApi==null)
			initWXPay();
		// Checked again after the lazy init, in case creation returned null.
		if(wxApi==null)
			Toast.makeText(PayTypeActivity.this, "微信API创建失败", Toast.LENGTH_SHORT).show();
		else
			openWXPay();
	}

	class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			selectPayType(v);
		}
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		
		private boolean isError=true;
		private String msg="未知错误";
		private int flag=1;
		public ServerConnection(int flag){
			this.flag=flag;
		}
		@Override
		protected String[] doInBackground(Void... params) {
			try{
				switch(flag){
				case 1:
					orderWX=MyGlobal.netService.payByWX(money,MyGlobal.lu.getId(),"微信支付");
					break;
				}
				isError=false;
			}catch(Exception e){
				isError=true;
				msg=e.getMessage();
				e.printStackTrace();
			}
			return null;
		}
			
		@Override
		protected void onPostExecute(String[] result) {
			showWait(false);
			if(isError)
				Toast.makeText(PayTypeActivity.this, msg, Toast.LENGTH_SHORT).show();
			else{
				switch(flag){
				case 1:
					payByWxBack();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
	
}
