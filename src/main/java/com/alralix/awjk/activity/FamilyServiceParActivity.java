/*
 * Shows one family-service product for a doctor and lets the user buy or renew it. The doctor id
 * and the ServicePar both come in the launching Intent; if either is missing, a toast appears and
 * nothing loads. With both present, task flag 1 loads the product and fills the screen. The buy
 * button asks for confirmation, then task flag 2 makes the purchase. A purchase that returns a URL
 * sends the user to PayTypeActivity, and a successful payment there repeats the purchase.
 */
package com.alralix.awjk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjk.activity.wxapi.WXPayEntryActivity;
import com.alralix.awjk.entity.PublicRet;
import com.alralix.awjk.entity.ServicePar;
import com.alralix.awjk.tools.MyGlobal;

public class FamilyServiceParActivity extends PublicActivity {
	private String doctorID;

	private TextView tvTitle, tvServiceContent, tvServiceSpeake, tvPrice;
	private Button bBuy;

	/**
	 * Set from the Intent in init. The load task passes this same object to the service call, and
	 * initService then reads its fields, so the screen is filled only after that call returns.
	 */
	private ServicePar sp;
	/**
	 * Result of the last purchase, read by buyBack.
	 */
	private PublicRet ret;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_service_par);
		setTitle(getString(R.string.fsp_title));

		initView();
		init();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvServiceContent = (TextView) findViewById(R.id.tvServiceContent);
		tvServiceSpeake = (TextView) findViewById(R.id.tvServiceSpeake);
		tvPrice = (TextView) findViewById(R.id.tvPrice);

		bBuy = (Button) findViewById(R.id.bBuy);
		bBuy.setOnClickListener(this);
	}

	private void init() {
		// 获取跳转过来附带的参数信息，检测是否为空
		Intent intent = getIntent();
		doctorID = intent.getStringExtra("doctorID");
		sp = (ServicePar) intent.getSerializableExtra("sp");

		if (doctorID == null || doctorID.length() == 0 || sp == null) {
			Toast.makeText(this, "无法获取相关信息", Toast.LENGTH_SHORT).show();
		} else {
			// 访问网络然后更新界面
			showWait(true);
			// This task has no onPreExecute, so the wait indicator is shown here before each
			// execute and hidden in onPostExecute.
			new ServerConnection(1).execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bBuy:
			buyTip();
			break;
		}
		super.onClick(v);
	}

	public void buyTip() {
		TextView textView = new TextView(this);
		textView.setText("确认要购买？");
		textView.setGravity(Gravity.CENTER);

		new AlertDialog.Builder(this).setTitle("购买提示").setView(textView).setPositiveButton("确认", new BuyListener()).setNegativeButton("取消", null).show();
	}

	class BuyListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			showWait(true);
			new ServerConnection(2).execute();
		}

	}

	private void initService() {
		tvTitle.setText(sp.getProductName());
		tvServiceContent.setText(Html.fromHtml(sp.getContent()));
		tvServiceSpeake.setText(Html.fromHtml(sp.getSpeake()));
		// A price of 300 shows as ￥300元/年.
		tvPrice.setText("￥" + sp.getPrice() + "元/年");

		// 购买就是首次，续费就是非首次
		bBuy.setText(R.string.fsp_buy);
		if (sp.isBuy()) {
			bBuy.setText(R.string.fsp_add);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the pay flag is set, any returning result retries the purchase, whatever the
		// request code. buyBack clears the flag before payment starts, so an earlier success
		// cannot trigger a retry.
		super.onActivityResult(requestCode, resultCode, data);
		// 支付成功后重新发起购买
		if (WXPayEntryActivity.pay_ret) {
			showWait(true);
			new ServerConnection(2).execute();
		}
	}

	private void buyBack() {
		String backURL = ret.getUrl();
		// An empty or missing URL means the purchase went through. Any other URL means the balance
		// was short; that URL is kept in MyGlobal.webUrl and the amount is passed on to the
		// payment screen.
		if (backURL == null || backURL.length() == 0) {
			Toast.makeText(this, "购买成功", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "余额不足，请充值", Toast.LENGTH_SHORT).show();
			MyGlobal.webUrl = backURL;
			WXPayEntryActivity.pay_ret = false;
			Intent intent = new Intent();
			intent.putExtra("money", ret.getMoney());
			intent.setClass(this, PayTypeActivity.class);
			startActivityForResult(intent, 1);
		}
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				// 获取家庭服务产品
				case 1:
					MyGlobal.netService.getFamilyServicePar(sp);
					break;

				// 购买家庭服务产品
				case 2:
					ret = MyGlobal.netService.buyFamilyDoctor(doctorID, sp.getProductCode());
					break;
				}
				// Reached only when the chosen call returns without throwing.
				isError = false;
			} catch (Exception e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			showWait(false);

			if (isError) {
				Toast.makeText(FamilyServiceParActivity.this, msg, Toast.LENGTH_LONG).show();
			} else {
				switch (flag) {
				// 获取家庭服务产品
				case 1:
					initService();
					break;
				// 购买家庭服务产品
				case 2:
					buyBack();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
