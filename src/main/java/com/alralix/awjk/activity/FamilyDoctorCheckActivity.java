/*
 * Routes the user after checking whether they have bought a family doctor. On creation it shows a
 * wait indicator and runs one background request to the net service. If the answer is yes, it
 * calls setFamilyDoctor(true) on MyGlobal.lu and opens FamilyDoctorActivity; otherwise it opens
 * FamilyDoctorServiceActivity. It finishes itself after either outcome, and on a failed request it
 * also finishes after toasting the exception message.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.alralix.awjk.tools.MyGlobal;

public class FamilyDoctorCheckActivity extends PublicActivity {
	/**
	 * Written on the background thread and read in onPostExecute; it is only meaningful when the
	 * task ended without error.
	 */
	private boolean isBuyDoctor=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_doctor_check);
		
		showWait(true);
		new ServerConnection(1).execute();
	}
	
	class ServerConnection extends AsyncTask<Void, Void, String[]>{
		/**
		 * Starts true so any exception leaves it set; it is cleared only after the network call
		 * returns.
		 */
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
					isBuyDoctor=MyGlobal.netService.isBuyDoctor();
					break;
				}
				isError=false;
			}catch(Exception ex){
				msg=ex.getMessage();
				ex.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			showWait(false);
			if(isError){
				Toast.makeText(FamilyDoctorCheckActivity.this, msg, Toast.LENGTH_LONG).show();
				finish();
			}else{
				switch(flag){
				case 1:					
					Intent intent=new Intent();
					if(isBuyDoctor){
						MyGlobal.lu.setFamilyDoctor(true);
						intent.setClass(FamilyDoctorCheckActivity.this, FamilyDoctorActivity.class);
						startActivity(intent);
					}else{
						intent.setClass(FamilyDoctorCheckActivity.this, FamilyDoctorServiceActivity.class);
						startActivity(intent);
					}
					finish();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
