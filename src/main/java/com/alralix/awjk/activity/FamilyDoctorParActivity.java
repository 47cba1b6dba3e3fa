/*
 * Shows one family doctor's profile and service packages. The doctorID from the intent is fetched
 * in the background; then initBaseMsg fills the header views, and showData lists
 * doctor.getService() beneath them. The header is added to the ListView in onCreate, before any
 * data arrives, and item clicks skip it and map the other rows onto the service list. Choosing a
 * package opens FamilyServiceParActivity with the doctor id and the chosen ServicePar.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjk.activity.adapter.FamilyServiceAdapter;
import com.alralix.awjk.entity.Doctor;
import com.alralix.awjk.entity.ServicePar;
import com.alralix.awjk.service.ImageCallBackImpl;
import com.alralix.awjk.tools.MyGlobal;

// 家庭医生资料页面
public class FamilyDoctorParActivity extends PublicActivity{
	private String doctorID;
	private View lvHeaderView;
	private ImageView ivDoctorPhoto;
	private TextView tvName;
	private TextView tvTitleName;
	private TextView tvHospital;
	private TextView tvOffice;
	private TextView tvGood;
	private TextView tvExperience;
	private TextView tvHospitalAddress;
	private ListView lvServiceContent;	
	
	private FamilyServiceAdapter adapter;
	/**
	 * Set by the background task; while it is null, initBaseMsg fills nothing and no list is
	 * shown.
	 */
	private Doctor doctor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_doctor_par);
		setTitle(getString(R.string.fdp_title));
		
		lvHeaderView=this.getLayoutInflater().inflate(R.layout.lv_header_fdp, null);
		ivDoctorPhoto=(ImageView)lvHeaderView.findViewById(R.id.ivDoctorPhoto);
		tvName=(TextView)lvHeaderView.findViewById(R.id.tvName);
		tvTitleName=(TextView)lvHeaderView.findViewById(R.id.tvTitleName);
		tvHospital=(TextView)lvHeaderView.findViewById(R.id.tvHospital);
		tvOffice=(TextView)lvHeaderView.findViewById(R.id.tvOffice);
		tvGood=(TextView)lvHeaderView.findViewById(R.id.tvGood);
		tvExperience=(TextView)lvHeaderView.findViewById(R.id.tvExperience);
		tvHospitalAddress=(TextView)lvHeaderView.findViewById(R.id.tvHospitalAddress);
				
		lvServiceContent=(ListView)findViewById(R.id.lvServiceContent);	
		lvServiceContent.setOnItemClickListener(new MyOnItemClickListener());
		lvServiceContent.addHeaderView(lvHeaderView);
		
		init();
	}
	
	private void init(){
		doctorID=getIntent().getStringExtra("doctorID");
		// Only a null id closes the screen; any other value, including an empty string, is sent to
		// the server.
		if(doctorID==null){
			Toast.makeText(this, "无法获取相关信息", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
			
		new ServerConnection(1).execute();
	}
		
	// 初始化基本资料
	private void initBaseMsg(){
		if(doctor!=null){			
			// 初始化头像
			ivDoctorPhoto.setBackgroundResource(R.drawable.doctor_photo_default); // 设置默认图像
			if(doctor.getPhotoUrl()!=null){ // 修改头像为专家头像
				String imageUrl = doctor.getPhotoUrl();
				// A non-null return is applied at once; the ImageCallBackImpl built here holds
				// ivDoctorPhoto for the loader.
				Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl,new ImageCallBackImpl(ivDoctorPhoto));
				if (cachedImage != null) {
					ivDoctorPhoto.setImageDrawable(cachedImage);
				}
			}
			
			tvName.setText(doctor.getName());
			tvTitleName.setText(doctor.getTitleName());
			tvHospital.setText(doctor.getHospital());
			tvOffice.setText(doctor.getOffice());
			tvGood.setText(doctor.getGood());
			tvExperience.setText(doctor.getExperience());
			tvHospitalAddress.setText(doctor.getHospitalAddress());
			
			showData();
		}
	}
	
	public void showData(){
		if(adapter==null)
			adapter=new FamilyServiceAdapter(lvServiceContent.getContext(),doctor.getService());
	
		showListViewData(lvServiceContent, adapter, null);
	}
	
	// 跳到家庭医生服务套餐简介页面
	private void toFamilyServicePar(ServicePar s){
		Intent intent=new Intent();
		intent.putExtra("doctorID", doctorID);
		intent.putExtra("sp", s);
		intent.setClass(this, FamilyServiceParActivity.class);
		startActivity(intent);
	}
	
	// 列表点击事件监听
	class MyOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
			// Position 0 is the header added in onCreate and is ignored; position 1 maps to the
			// first service at index 0.
			if(position!=0){
				position=position-1;
				ServicePar s=doctor.getService().get(position);
				toFamilyServicePar(s);
			}
		}		
	}
		
	// 网络连接线程
	class ServerConnection extends AsyncTask<Void, Void, String[]>{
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
					doctor=MyGlobal.netService.getFamilyDoctorPar(doctorID);
					break;
				}
				isError=false;
			}catch(Exception ex){
				isError=true;
				msg=ex.getMessage();
				ex.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			showWait(false);
			
			if(isError){
				Toast.makeText(FamilyDoctorParActivity.this, msg, Toast.LENGTH_LONG).show();
			}else{
				switch(flag){
				case 1:
					// On error nothing is filled and the screen stays open with just the header
					// layout.
					initBaseMsg();
					break;
				}
				super.onPostExecute(result);
			}
		}		
	}
}
