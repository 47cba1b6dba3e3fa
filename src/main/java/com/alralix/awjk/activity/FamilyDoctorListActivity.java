/*
 * Shows a paged list of family doctors. onCreate inflates a footer with a load-more button, and
 * init fetches page 1; each click on that button fetches page+1. A successful result is appended
 * to arrayDoctor, page is incremented, and showData hands one adapter and the footer to
 * showListViewData. Tapping a row opens FamilyDoctorParActivity with that doctor's id and isBuy
 * set to false.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.alralix.awjk.activity.adapter.FamilyDoctorListAdapter;
import com.alralix.awjk.entity.Doctor;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.view.MyListView;

import java.util.ArrayList;

public class FamilyDoctorListActivity extends PublicActivity{
	/**
	 * Count of pages loaded so far; both request kinds ask for page+1, so 0 means none yet and the
	 * first request is for page 1.
	 */
	private int page=0;
	private ArrayList<Doctor> arrayDoctor=new ArrayList<Doctor>();
	private FamilyDoctorListAdapter adapter;
	
	private MyListView lvDoctorList;
	private View listViewFooterView;
	private Button buttonLoadMoreData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_doctor_list);
		setTitle(getString(R.string.fdl_title));
		
		listViewFooterView=this.getLayoutInflater().inflate(R.layout.listview_footerview, null);
		buttonLoadMoreData=(Button)listViewFooterView.findViewById(R.id.loadMoreData);
		buttonLoadMoreData.setOnClickListener(this);
		
		lvDoctorList=(MyListView)findViewById(R.id.lvDoctorList);
		
		init();
	}
	
	private void init(){	
		lvDoctorList.setOnItemClickListener(new MyOnItemClickListener());
		
		showWait(true);
		new ServerConnection(1).execute();
	}
	
	public void showData(){
		// Created on the first successful load and reused for every later page.
		if(adapter==null)
			adapter=new FamilyDoctorListAdapter(lvDoctorList.getContext(),arrayDoctor);		
	
		showListViewData(lvDoctorList, adapter, listViewFooterView);	
	}
			
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.loadMoreData:
			new ServerConnection(2).execute();
			break;
		}
		super.onClick(v);
	}
	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {			
			// The code treats list positions as one ahead of arrayDoctor, so position 1 reads
			// index 0.
			position=position-1;
			Doctor d=arrayDoctor.get(position);
			
			Intent intent=new Intent();
			intent.putExtra("doctorID", d.getDoctorId());
			intent.putExtra("isBuy", false);
			intent.setClass(FamilyDoctorListActivity.this, FamilyDoctorParActivity.class);
			startActivity(intent);			
		}		
	}
	
	class ServerConnection extends AsyncTask<Void, Void, String[]>{		
		private boolean isError=true;
		private String msg="未知错误";
		private int flag=1;
		private ArrayList<Doctor> more;
		
		public ServerConnection(int flag){
			this.flag=flag;
		}
		
		@Override
		protected String[] doInBackground(Void... params) {
			try{
				switch(flag){
				case 1:
					more=MyGlobal.netService.getFamilyDoctorList(page+1);
					break;
				case 2:
					more=MyGlobal.netService.getFamilyDoctorList(page+1);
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
			// The button is reset on both success and failure, so it can be tapped again after an
			// error.
			buttonLoadMoreData.setText(R.string.button_getdata);
			buttonLoadMoreData.setEnabled(true);
			
			if(isError){
				Toast.makeText(FamilyDoctorListActivity.this, msg, Toast.LENGTH_LONG).show();
			}else{
				switch(flag){
				case 1:
					arrayDoctor.addAll(more);
					// page advances only on success, so after a failed load the next click asks
					// for the same page again.
					page++;
					showData();
					break;
				case 2:
					arrayDoctor.addAll(more);
					page++;
					showData();
					break;
				}
				super.onPostExecute(result);
			}
		}		
	}
}
