/*
 * Loads the user's devices from the network service into a list, with a header action that opens
 * DeviceAddActivity. Tapping a device of type "1" opens DeviceBindBloodActivity for it, and
 * returning from either child screen fetches the list again. Each fetch runs in ServerConnection.
 * On success it refills the same aDevice list the adapter was built over.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjk.activity.adapter.DeviceListAdapter;
import com.alralix.awjk.entity.Device;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.view.MyListView;

import java.util.ArrayList;

public class DeviceListActivity extends PublicActivity {
	private MyListView lvDevice;
	private TextView tvAdd;
	/**
	 * Single list instance shared with the adapter; it is cleared and refilled but never replaced.
	 */
	private ArrayList<Device> aDevice = new ArrayList<Device>();
	private DeviceListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);
		setTitle(getString(R.string.dlist_title));
		lvDevice = (MyListView) findViewById(R.id.lvDevice);
		tvAdd = (TextView) findViewById(R.id.tvPublic);
		init();
	}

	private void init() {
		lvDevice.setOnItemClickListener(new MyOnItemClickListener());
		tvAdd.setVisibility(View.VISIBLE);
		tvAdd.setText(R.string.dlist_add_device);
		tvAdd.setOnClickListener(this);
		showWait(true);
		new ServerConnection(1).execute();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tvPublic:// 添加设备
			intent.setClass(DeviceListActivity.this, DeviceAddActivity.class);
			// Started for a result so that the list reloads when the add screen finishes.
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	public void showData() {
		// The adapter is created on the first successful load and reused after that.
		if (adapter == null) {
			adapter = new DeviceListAdapter(lvDevice.getContext(), aDevice);
		}
		showListViewData(lvDevice, adapter, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from a child screen (add, save or delete) reloads the whole list, which
		// replaces the shown one when it arrives.
		showWait(true);
		new ServerConnection(1).execute();
		super.onActivityResult(requestCode, resultCode, data);
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			// Click positions are one ahead of aDevice indexes, so position 1 opens
			// aDevice.get(0).
			int position = index - 1;
			Device d = aDevice.get(position);
			Intent intent = new Intent();
			// Devices of any other type do nothing when tapped.
			if (d.getType().equals("1")) {
				intent.putExtra("device", d);
				intent.setClass(DeviceListActivity.this, DeviceBindBloodActivity.class);
				startActivityForResult(intent, 0);
			}
		}
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;
		private ArrayList<Device> devices;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					// onPostExecute puts the results in the list the adapter holds, not a new
					// list.
					devices = MyGlobal.netService.getUserDeviceList();
					break;
				default:
					break;
				}
				isError = false;
			} catch (Exception e) {
				isError = true;
				// On failure the toast shows the exception's message, and the list keeps what it
				// showed before.
				msg = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String[] result) {
			showWait(false);
			if (isError) {
				Toast.makeText(DeviceListActivity.this, msg, Toast.LENGTH_LONG).show();
			} else {
				switch (flag) {
				case 1:
					// Clearing before adding keeps a reload from duplicating entries.
					aDevice.clear();
					aDevice.addAll(devices);
					showData();
					break;
				default:
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
