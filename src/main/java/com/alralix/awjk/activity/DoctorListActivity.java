/*
 * Shows a paged, pull-to-refresh list of doctors chosen by the "type" and "key" extras, with the
 * "count" extra added to the title. The background task only asks the net service for a page.
 * showData then rebinds the list through the one shared adapter, which is built without any list
 * from this activity. Pulling down restarts at page 1, and the footer button asks for the next
 * page, stepping the page number back if that request fails. Tapping a row opens the detail screen
 * with the row's index.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjk.activity.adapter.DoctorListAdapter;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.view.MyListView;

/*
 * 列出医生
 */
public class DoctorListActivity extends PublicActivity implements View.OnClickListener {
	private MyListView lvDoctorList;
	private DoctorListAdapter adapter;
	private String type;// 医生，科室，医院
	private String key;// 疾病ID，科室ID,医院ID
	/**
	 * Sent with every request. It is raised before a load-more request and lowered again if that
	 * request fails.
	 */
	private int currentPage = 1;// 页数
	private int currentPosition;// 当前的position
	private boolean isReset = true;// 是否刷新
	private Button buttonLoadMoreData; // 加载更多按钮
	private View listViewFooterView; // 加载更多的layout
	private LinearLayout llCount;
	private TextView tvCount;
	/**
	 * Replaced by the "count" extra in onCreate, so it is null when the extra is missing;
	 * initCount allows for that.
	 */
	private String count = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_list);
		setTitle(getString(R.string.dl_doctor_list));

		Intent intent = getIntent();
		key = intent.getStringExtra("key");
		type = intent.getStringExtra("type");
		count = intent.getStringExtra("count");

		// Inflated without a parent and handed to showListViewData as the list footer holding the
		// load-more button.
		listViewFooterView = getLayoutInflater().inflate(R.layout.listview_footerview, null);
		lvDoctorList = (MyListView) findViewById(R.id.lvDoctorList);
		lvDoctorList.setonRefreshListener(new MyOnRefreshListener());
		lvDoctorList.setOnItemClickListener(new MyOnItemClickListener());
		llCount = (LinearLayout) findViewById(R.id.llCount);
		tvCount = (TextView) findViewById(R.id.tvCount);

		buttonLoadMoreData = (Button) listViewFooterView.findViewById(R.id.loadMoreData);
		buttonLoadMoreData.setOnClickListener(this);
		init();
	}

	public void init() {
		initCount();
		showData();
	}

	private void initCount() {
		// The title gets a suffix only for a non-null count other than "0"; for example, "5" gives
		// the list title followed by "(5)".
		if (count != null && !count.equals("0")) {				
				setTitle(getString(R.string.dl_doctor_list) + "(" + count + ")");
			}
	}

	public void showData() {
		// Built once and reused, so each later fetch only rebinds the same adapter.
		if (adapter == null) {
			adapter = new DoctorListAdapter(lvDoctorList.getContext(), this);
		}
		showListViewData(lvDoctorList, adapter, listViewFooterView, isReset);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadMoreData:
			// Raised before the task starts so the request carries the new page; for example, 1
			// becomes 2, and a failure brings it back to 1.
			currentPage = currentPage + 1;
			new ServerConnection(2).execute();
			break;
		}
		super.onClick(v);
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The list position is shifted down by one and sent as a string; the detail screen
			// uses it as an index into MyGlobal.arrayDoctor, so tapping position 1 sends "0".
			currentPosition = arg2 - 1;
			Intent intent = new Intent();
			intent.putExtra("position", String.valueOf(currentPosition));
			intent.setClass(DoctorListActivity.this, DoctorParticularActivity.class);
			startActivity(intent);
		}
	}

	// DOWN刷新
	class MyOnRefreshListener implements MyListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			// A refresh always restarts from the first page.
			currentPage = 1;
			isReset = true;
			new ServerConnection(1).execute();
		}
	}

	/**
	 * Flag 1 refreshes and flag 2 loads more; flag 3 only shows the wait dialog and makes no
	 * request.
	 */
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			// Disabling the footer button while a page loads keeps a second tap from starting
			// another request.
			if (flag == 2) {
				buttonLoadMoreData.setText(R.string.loading);
				buttonLoadMoreData.setEnabled(false);
			} else if (flag == 3) {
				showWait(true);
			}
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					// The return value is not used here; only success or an exception matters.
					// fromType is the static value last set by DoctorSearchActivity or HighAreaActivity.
					MyGlobal.netService.getDoctorList(type, key, currentPage, DoctorSearchActivity.fromType);
					break;
				case 2:
					MyGlobal.netService.getDoctorList(type, key, currentPage, DoctorSearchActivity.fromType);
					break;
				}
				// Reached only when the call returns without throwing.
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
			// The wait dialog, footer button and refresh header are reset whatever the outcome.
			showWait(false);
			buttonLoadMoreData.setText(R.string.button_getdata);
			buttonLoadMoreData.setEnabled(true);
			lvDoctorList.onRefreshComplete();
			if (isError) {
				// 如果是读取下一页数据，页数自减
				if (flag == 2 && currentPage > 1) {
					currentPage--;
				}
				Toast.makeText(DoctorListActivity.this, msg, Toast.LENGTH_LONG).show();
			} else {
				// Rebinds the list only after a successful fetch.
				showData();
				super.onPostExecute(result);
			}
		}
	}
}
