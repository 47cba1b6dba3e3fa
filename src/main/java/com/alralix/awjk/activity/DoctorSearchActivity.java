/*
 * Entry screen for finding doctors or nurses, chosen by the "fromType" extra. That value is stored
 * in a static field which DoctorListActivity also reads for its own requests. On start a
 * background task loads the menu entries and the grid is filled only after that succeeds; if it
 * fails the screen closes. Tapping a grid entry searches by illness ID, unless it is the "more"
 * entry, which opens the illness list. The hospital, doctor and search buttons search by the typed
 * text. On success each search opens HospitalListActivity or DoctorListActivity with the returned
 * count and the same type and key the request used.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.alralix.awjk.activity.adapter.BaseButtonAdapter;
import com.alralix.awjk.tools.MyGlobal;

/*
 * 寻找医生，医生1护士2
 */
public class DoctorSearchActivity extends PublicActivity {
	private ImageView ivDeleteText;
	private GridView gvButton;
	private Button buttonFindByHospital, buttonFindByDoctor, btnS;
	private EditText etSearch;
	/**
	 * The grid entry with this ID opens the full illness list instead of running a search.
	 */
	public static final String MORE_SORT = "more";
	private String currentSearchIllId;// 搜索的疾病ID
	private String count = "0";
	/**
	 * Static, so it holds the value from the last onCreate, and other screens read it after this
	 * one has set it.
	 */
	public static int fromType = 1;// 医生1护士2

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_search);
		setTitle(getString(R.string.sd_titile));
		// Defaults to 1, the doctor search, when the extra is missing.
		fromType = getIntent().getIntExtra("fromType", 1);
		gvButton = (GridView) findViewById(R.id.gvButton);
		gvButton.setOnItemClickListener(new MyOnItemClickListener());
		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		btnS = (Button) findViewById(R.id.btnS);
		buttonFindByHospital = (Button) findViewById(R.id.buttonFindByHospital);
		buttonFindByDoctor = (Button) findViewById(R.id.buttonFindByDoctor);
		ivDeleteText.setOnClickListener(this);
		btnS.setOnClickListener(this);
		buttonFindByHospital.setOnClickListener(this);
		buttonFindByDoctor.setOnClickListener(this);
		etSearch = (EditText) findViewById(R.id.etSearch);
		init();
	}

	private void init() {
		if (fromType == 2) {
			// Only a nurse search (2) changes the title and button text; any other value keeps the
			// doctor wording.
			setTitle(getString(R.string.sd_nurse_title));
			buttonFindByDoctor.setText(R.string.sd_nurse_f_n);
		} 
		new ServerConnection(1).execute();
	}

	private void initGridView() {
		// Clicks are resolved against MyGlobal.arrayBaseMenu by grid position, so that list and
		// the grid must stay in the same order.
		gvButton.setAdapter(new BaseButtonAdapter(DoctorSearchActivity.this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivDeleteText:
			etSearch.setText("");
			break;
		case R.id.buttonFindByHospital:
			new ServerConnection(2).execute();
			break;
		// The doctor button and the search button run the same flag 3 search on the typed text.
		case R.id.buttonFindByDoctor:
			new ServerConnection(3).execute();
			break;
		case R.id.btnS:
			new ServerConnection(3).execute();
			break;
		}
		super.onClick(v);
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			int currentPosition = arg2;
			// The grid position is used as-is, with no header offset as in the list screens.
			currentSearchIllId = MyGlobal.arrayBaseMenu.get(currentPosition).getId();
			// An entry whose ID is null would throw here.
			if (currentSearchIllId.equals(MORE_SORT)) {
				Intent intent = new Intent();
				intent.putExtra("aType", "1");
				intent.setClass(DoctorSearchActivity.this, IllListActivity.class);
				startActivity(intent);
			} else {
				new ServerConnection(4).execute();
			}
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
		protected void onPreExecute() {
			showWait(true);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... arg0) {
			try {
				switch (flag) {
				case 1:
					MyGlobal.netService.getSearchDoctorMenuName(fromType);
					break;
				case 2:
					// The returned string is stored and passed on as the "count" extra, where the
					// list screen shows it in the title.
					count = MyGlobal.netService.getHospitalList(etSearch.getText().toString(), fromType);
					break;
				case 3:
					// Type "1" searches by the typed text and type "3" by illness ID, always page
					// 1. onPostExecute sends the same type and key to DoctorListActivity, so its
					// refresh and paging repeat this query.
					count = MyGlobal.netService.getDoctorList("1", etSearch.getText().toString(), 1, fromType);
					break;
				case 4:
					count = MyGlobal.netService.getDoctorList("3", currentSearchIllId, 1, fromType);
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
			if (isError) {
				Toast.makeText(DoctorSearchActivity.this, msg, Toast.LENGTH_LONG).show();
				// Only a failed menu load closes the screen. Without it the grid would stay empty,
				// while a failed search leaves the screen open for another try.
				if (flag == 1) {
					finish();
				}
			} else {
				Intent intent = new Intent();
				switch (flag) {
				case 1:
					initGridView();
					break;
				case 2:
					intent.putExtra("count", count);
					intent.setClass(DoctorSearchActivity.this, HospitalListActivity.class);
					startActivity(intent);
					break;
				case 3:
					intent.putExtra("key", etSearch.getText().toString());
					intent.putExtra("type", "1");
					intent.putExtra("count", count);
					intent.setClass(DoctorSearchActivity.this, DoctorListActivity.class);
					startActivity(intent);
					break;
				case 4:
					intent.putExtra("key", currentSearchIllId);
					intent.putExtra("type", "3");
					intent.putExtra("count", count);
					intent.setClass(DoctorSearchActivity.this, DoctorListActivity.class);
					startActivity(intent);
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
