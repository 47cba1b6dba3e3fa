/*
 * Lists hospitals from MyGlobal.arrayHospital. When one is tapped, a background task fetches that
 * hospital's doctor count, then opens DoctorListActivity for it. The click listener stores the
 * tapped index in currentPosition, and the task reads it from there.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alralix.awjk.activity.adapter.HospitalAdapter;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.view.MyListView;

public class HospitalListActivity extends PublicActivity {

	private HospitalAdapter hAdapter;

	private MyListView lvHospitalList;//ListView

	/**
	 * Starts as the hospital total from the "count" extra, then is replaced by the doctor total of
	 * the last fetch.
	 */
	private String count = "0";//总记录数

	private int currentPosition = 0;//当前选中的条目

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_list);

		setTitle(getString(R.string.h_title));

		Intent inIntent = getIntent();
		count = inIntent.getStringExtra("count");
		
		lvHospitalList = (MyListView) findViewById(R.id.lvHospitalList);

		init();
	}

	private void init() {

		lvHospitalList.setOnItemClickListener(new MyOnItemClickListener());

		initCount();

		showHospitalData();
	}

	private void initCount() {
		// A count of "0" keeps the plain title; "12" gives the title followed by "(12)".
		if (!count.equals("0")) {
			setTitle(getString(R.string.h_title) + "(" + count + ")");
		}
	}

	private void showHospitalData() {
		hAdapter = new HospitalAdapter(lvHospitalList.getContext());
		showListViewData(lvHospitalList, hAdapter, null);
	}

	/**条目的监听*/
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			// The list position is one ahead of the index in MyGlobal.arrayHospital, so tapping
			// position 3 selects entry 2.
			currentPosition = arg2 - 1;
			
			new ServerConnection().execute();

		}

	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {

		private boolean isError = true;
		private String msg = "未知错误";

		@Override
		protected void onPreExecute() {

			showWait(true);

			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... arg0) {

			try {
				// Queries type "4" with the hospital's ID as key, page 1, and the shared
				// DoctorSearchActivity.fromType, which HighAreaActivity sets to 1.
				count = MyGlobal.netService.getDoctorList("4",
						MyGlobal.arrayHospital.get(currentPosition).getId(), 1,
						DoctorSearchActivity.fromType);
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
			// On failure only a toast is shown, and the list stays open for another tap.
			if (isError) {
				Toast.makeText(HospitalListActivity.this, msg,
						Toast.LENGTH_LONG).show();
			} else {
				Intent toIntent = new Intent();
				toIntent.putExtra("key", MyGlobal.arrayHospital.get(
						currentPosition).getId());
				toIntent.putExtra("type", "4");
				toIntent.putExtra("count", count);
				toIntent.setClass(HospitalListActivity.this,
						DoctorListActivity.class);
				startActivity(toIntent);
				super.onPostExecute(result);
			}
		}

	}

}
