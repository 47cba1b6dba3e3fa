/*
 * Shows the payment state of a question's order and lets the user pay for it. init reads the qaID
 * and qaDataID extras, and the first request loads the Order by qaDataID. An unpaid order shows a
 * header with a pay button above its service list, while a paid one shows the payment time. Paying
 * runs payForQuesiton(qaID). A returned URL means the balance is short, so PayTypeActivity opens
 * for a top-up, and on return the purchase is retried if WXPayEntryActivity.pay_ret became true.
 * Otherwise the screen reports PAY_RESULT_OK to its caller and closes.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjk.activity.adapter.FamilyServiceAdapter;
import com.alralix.awjk.activity.wxapi.WXPayEntryActivity;
import com.alralix.awjk.entity.Order;
import com.alralix.awjk.entity.PublicRet;
import com.alralix.awjk.entity.ServicePar;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.tools.MyUtil;

public class PayQuestionActivity extends PublicActivity {
	/**
	 * Result code set for the caller after the purchase succeeds without needing a top-up.
	 */
	public static final int PAY_RESULT_OK=11;
	
	private RelativeLayout rlIsPay,rlNoPay;
	private TextView tvNoPayTitle,tvNoPayContent,tvIsPayTitle,tvIsPayContent,tvPayTime;
	private ListView lvServiceContent;
	private Button bPay;
	private FamilyServiceAdapter adapter;
	private View lvHeaderView;
	private String qaID="";
	private String qaDataID="";
	private Order order;
	private PublicRet ret;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_question);
		setTitle(getString(R.string.pq_title));
		
		lvHeaderView=getLayoutInflater().inflate(R.layout.lv_header_pq, null);
		bPay=(Button) lvHeaderView.findViewById(R.id.bPay);
		tvNoPayTitle=(TextView) lvHeaderView.findViewById(R.id.tvNoPayTitle);
		tvNoPayContent=(TextView) lvHeaderView.findViewById(R.id.tvNoPayContent);
		
		tvIsPayTitle=(TextView) findViewById(R.id.tvIsPayTitle);
		tvIsPayContent=(TextView) findViewById(R.id.tvIsPayContent);
		tvPayTime=(TextView) findViewById(R.id.tvPayTime);
		
		rlNoPay=(RelativeLayout) findViewById(R.id.rlNoPay);
		rlIsPay=(RelativeLayout) findViewById(R.id.rlIsPay);
		lvServiceContent=(ListView) findViewById(R.id.lvServiceContent);
		
		init();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The retry depends on the static WXPayEntryActivity.pay_ret flag, not on requestCode or
		// resultCode; payBack resets the flag to false before the top-up screen opens, so the
		// purchase is retried only if it turned true meanwhile.
		if(WXPayEntryActivity.pay_ret)
			toBuy();
	}
	private void init() {
		Intent intent=getIntent();
		qaID=intent.getStringExtra("qaID");
		qaDataID=intent.getStringExtra("qaDataID");
		// Both ids are needed, because qaDataID loads the order and qaID pays for it; if either is
		// null or empty, the screen closes.
		if(qaID==null||qaID.length()==0||qaDataID==null||qaDataID.length()==0){
			Toast.makeText(this, "无法获取相关信息", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			bPay.setOnClickListener(this);
			lvServiceContent.setOnItemClickListener(new MyOnItemClickListener());
			// The header is added here, before showData later sets the adapter, because older
			// ListView versions reject addHeaderView after setAdapter.
			lvServiceContent.addHeaderView(lvHeaderView);
			
			showWait(true);
			new ServerConnection(1).execute();
		}
	}
	public void showData() {
		// The adapter is built once from the order's service list, and later calls reuse it.
		if(adapter==null)
			adapter=new FamilyServiceAdapter(lvServiceContent.getContext(), order.getService());
		showListViewData(lvServiceContent, adapter, null);
	}
	private void toFamilyServicePar(ServicePar s) {
		Intent intent=new Intent();
		intent.putExtra("doctorID", order.getDoctorID());
		intent.putExtra("sp", s);
		intent.setClass(this, FamilyServiceParActivity.class);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.bPay:
				toBuy();
				break;
		}
		super.onClick(v);
	}
	private void toBuy() {
		// The callers show the wait indicator because this task has no onPreExecute; onPostExecute
		// hides it.
		showWait(true);
		new ServerConnection(2).execute();
	}
	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position 0 is the list header
			if(position!=0){
				ServicePar s=order.getService().get(position-1);
				toFamilyServicePar(s);
			}
		}
	}
	private void initNoPay(){
		rlNoPay.setVisibility(View.VISIBLE);
		tvNoPayTitle.setText(order.getDoctorName()+getString(R.string.pq_no_pay_title));
		tvNoPayContent.setText(order.getShowMsg());
		String bString=getString(R.string.pq_ok);
		// Type "1" gets the buy label; any other type keeps the pq_ok label.
		if(order.getType().equals("1"))
			bString=getString(R.string.pq_buy);
		bPay.setText(bString);
		showData();
	}
	private void initIsPay(){
		rlIsPay.setVisibility(View.VISIBLE);
		tvIsPayTitle.setText(order.getDoctorName()+getString(R.string.pq_no_pay_title));
		tvIsPayContent.setText(order.getShowMsg());
		tvPayTime.setText("付款时间："+MyUtil.pareToDate(order.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
	}
	private void getOrderBack() {
		// Status "1" selects the unpaid panel with the pay button and service list; every other
		// status shows the paid panel with the pay time.
		if(order.getStauts().equals("1"))
			initNoPay();
		else
			initIsPay();
	}
	private void payBack() {
		String payUrl=ret.getUrl();
		// A URL longer than four characters means the balance fell short; a returned string of
		// exactly four characters, such as "null", or an empty or null one counts as paid and
		// leads to the success branch.
		if(payUrl!=null&&payUrl.length()>4){
			Toast.makeText(this, "余额不足，请充值", Toast.LENGTH_SHORT).show();
			MyGlobal.webUrl=payUrl;
			WXPayEntryActivity.pay_ret=false;
			Intent intent=new Intent();
			// The amount returned by the server is passed as the money extra, which
			// PayTypeActivity requires or it closes.
			intent.putExtra("money", ret.getMoney());
			intent.setClass(this, PayTypeActivity.class);
			startActivityForResult(intent, 1);
		}else{
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			setResult(PAY_RESULT_OK);
			finish();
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
					// Each flag writes its result to a field, order or ret, that the matching
					// handler in onPostExecute reads.
					order=MyGlobal.netService.getOrder(qaDataID);
					break;
				case 2:
					ret=MyGlobal.netService.payForQuesiton(qaID);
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
				Toast.makeText(PayQuestionActivity.this, msg, Toast.LENGTH_SHORT).show();
			else{
				switch(flag){
				case 1:
					getOrderBack();
					break;
				case 2:
					payBack();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
	
}
