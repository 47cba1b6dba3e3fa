/*
 * Lists the doctors the signed-in user follows or has consulted. onCreate builds the list and
 * adapter, shows the wait indicator and starts ServerConnection with flag 1, which calls
 * MyGlobal.netService.getMyDoctor off the main thread. onPostExecute hides the wait indicator,
 * then either shows the error in a toast or hands the list and adapter to showListViewData. A tap
 * opens DoctorParticularActivity with the row position as an extra.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alralix.awjk.activity.adapter.DoctorListAdapter;
import com.alralix.awjk.tools.MyGlobal;

/**
 * 类名：MyDoctorActivity 描述：我关注或咨询过的医生，每行可取消关注
 */
public class MyDoctorActivity extends PublicActivity {
	private ListView lvMyDoctor;
	private DoctorListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_doctor);
		// The title extra is optional; without it the title set by the layout stays.
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}

		lvMyDoctor = (ListView) findViewById(R.id.lvMyDoctor);
		lvMyDoctor.setOnItemClickListener(new MyOnItemClickListener());
		// 行内显示取消关注按钮
		adapter = new DoctorListAdapter(this, this);
		adapter.setShowAttentionButton(false);

		showWait(true);
		new ServerConnection(1).execute();
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 医生详情按MyGlobal.arrayDoctor的位置读取
			Intent intent = new Intent();
			// The position goes as a String extra, not an int, so the receiving screen must read
			// it with getStringExtra and parse it.
			intent.putExtra("position", String.valueOf(position));
			intent.setClass(MyDoctorActivity.this, DoctorParticularActivity.class);
			startActivity(intent);
		}
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		/**
		 * isError starts true and msg holds a default text, so onPostExecute reports an error
		 * unless doInBackground got past the request; a failed call replaces msg with the
		 * exception's message.
		 */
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
				case 1:
					// 0 全部医生
					MyGlobal.netService.getMyDoctor(MyGlobal.lu.getId(), "0", null, null);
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
				Toast.makeText(MyDoctorActivity.this, msg, Toast.LENGTH_LONG).show();
			} else {
				switch (flag) {
				case 1:
					showListViewData(lvMyDoctor, adapter, null);
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
