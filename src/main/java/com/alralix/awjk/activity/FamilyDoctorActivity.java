/*
 * Lists the user's family doctors page by page in its own arrayDoctor list, which the adapter
 * shares. page counts the pages loaded so far. Each successful task asks for page + 1, appends the
 * result, advances page and rebinds the list. The footer button loads the next page, bMore opens
 * FamilyDoctorListActivity, and tapping a row opens FamilyDoctorParActivity with that doctor's ID.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.alralix.awjk.activity.adapter.FamilyDoctorMyAdapter;
import com.alralix.awjk.entity.Doctor;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.view.MyListView;

import java.util.ArrayList;

/**
 * 我的家庭医生
 *
 */
public class FamilyDoctorActivity extends PublicActivity {
	private MyListView lvDoctorList;
	private Button bMore;
	private Button buttonLoadMoreData; // 加载更多
	private View listViewFooterView; // 加载更多的layout
	private FamilyDoctorMyAdapter adapter;
	/**
	 * Counts the pages loaded; 0 means none yet, so the first request asks for page 1.
	 */
	private int page = 0;// 页数
	/**
	 * Shared with the adapter and only ever added to, so rows appended after a fetch appear on the
	 * next rebind.
	 */
	private ArrayList<Doctor> arrayDoctor = new ArrayList<Doctor>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_doctor);
		setTitle(getString(R.string.fdm_title));
		listViewFooterView = getLayoutInflater().inflate(R.layout.listview_footerview, null);
		buttonLoadMoreData = (Button) listViewFooterView.findViewById(R.id.loadMoreData);
		buttonLoadMoreData.setOnClickListener(this);
		lvDoctorList = (MyListView) findViewById(R.id.lvDoctorList);
		bMore = (Button) findViewById(R.id.bMore);
		init();
	}

	private void init() {
		bMore.setOnClickListener(this);
		lvDoctorList.setOnItemClickListener(new MyOnItemClickListener());
		// The task has no onPreExecute, so the first load shows the wait dialog here;
		// onPostExecute hides it.
		showWait(true);
		new ServerConnection(1).execute();
	}

	public void showData() {
		if (adapter == null) {
			// Created once with the same list instance, so later appends need only a rebind, not a
			// new adapter.
			adapter = new FamilyDoctorMyAdapter(lvDoctorList.getContext(), arrayDoctor, this);
		}
		showListViewData(lvDoctorList, adapter, listViewFooterView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bMore:
			Intent intent = new Intent();
			intent.setClass(this, FamilyDoctorListActivity.class);
			startActivity(intent);
			break;
		case R.id.loadMoreData:
			new ServerConnection(2).execute();
			break;
		}
		super.onClick(v);
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The list position is shifted down by one; position 1 maps to arrayDoctor index 0.
			int position = arg2 - 1;
			Doctor d = arrayDoctor.get(position);
			Intent intent = new Intent();
			intent.putExtra("doctorID", d.getDoctorId());
			intent.putExtra("isBuy", true);
			intent.setClass(FamilyDoctorActivity.this, FamilyDoctorParActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 服务器数据交互
	 */
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;
		private ArrayList<Doctor> more;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					// Flags 1 and 2 both fetch the next page, which onPostExecute appends. They
					// differ only in where they are started.
					more = MyGlobal.netService.getMyFamilyDoctorList(page + 1);
					break;
				case 2:
					more = MyGlobal.netService.getMyFamilyDoctorList(page + 1);
					break;
				}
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
			// The footer button is reset to its normal label and enabled after every request,
			// whatever the outcome.
			buttonLoadMoreData.setText(R.string.button_getdata);
			buttonLoadMoreData.setEnabled(true);
			if (isError) {
				Toast.makeText(FamilyDoctorActivity.this, msg, Toast.LENGTH_LONG).show();
			} else {
				switch (flag) {
				case 1:
					arrayDoctor.addAll(more);
					// page advances only on success. For example, page 0 fetches page 1 and
					// becomes 1; after a failure page is unchanged, so the next tap asks for the
					// same page again.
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
