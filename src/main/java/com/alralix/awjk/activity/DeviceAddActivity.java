/*
 * Collects a device serial number typed into four boxes of four characters each, sends it to the
 * network service to register the device, and on success opens DeviceBindBloodActivity with the
 * returned device ID. Text watchers chain the boxes so focus moves ahead as each one fills. The
 * button handler copies the boxes into the sn fields before starting the background task that
 * reads them.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alralix.awjk.tools.MyGlobal;

public class DeviceAddActivity extends PublicActivity {
	private EditText et1, et2, et3, et4;
	private Button bCheck;
	/**
	 * Trimmed box contents, written on the UI thread before the task starts so doInBackground can
	 * join them.
	 */
	private String sn1,sn2,sn3,sn4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_add);
		setTitle(getString(R.string.dadd_title));
		et1 = (EditText) this.findViewById(R.id.et1);
		et2 = (EditText) this.findViewById(R.id.et2);
		et3 = (EditText) this.findViewById(R.id.et3);
		et4 = (EditText) this.findViewById(R.id.et4);
		bCheck = (Button) findViewById(R.id.bCheck);
		init();
	}

	private void init() {
		bCheck.setOnClickListener(this);
		// The chain ends at et3, so et4 has no watcher.
		et1.addTextChangedListener(new MyTextWatcher(et2));
		et2.addTextChangedListener(new MyTextWatcher(et3));
		et3.addTextChangedListener(new MyTextWatcher(et4));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bCheck:
			toCheck();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	// 绑定设备
	private void toCheck() {
		sn1 = et1.getText().toString().trim();
		sn2 = et2.getText().toString().trim();
		sn3 = et3.getText().toString().trim();
		sn4 = et4.getText().toString().trim();
		// Each part must be exactly four characters after trimming, so "AB12", "CD34", "EF56",
		// "GH7" fails on the last box and shows the toast without calling the server.
		if (sn1 != null && sn1.length()==4 && sn2 != null && sn2.length()==4 && sn3 != null && sn3.length()==4 && sn4 != null && sn4.length()==4) {
			showWait(true);
			new ServerConnection(1).execute();
		}else {
			Toast.makeText(this, "请填写完整序列号", Toast.LENGTH_LONG).show();
		}
	}

	// 输满4位后自动跳到下一个输入框
	private class MyTextWatcher implements TextWatcher {
		private EditText et;

		public MyTextWatcher(EditText et) {
			this.et = et;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only an exact length of four moves focus, so editing a box back to four characters
			// moves focus again.
			if (s.length() == 4) {
				et.setFocusable(true);
				et.setFocusableInTouchMode(true);
				et.requestFocus();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;
		private String deviceID;
		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					// The four parts are sent joined as one string, 16 characters when all boxes
					// are full, and the returned ID is kept for the next screen.
					deviceID = MyGlobal.netService.bindDevice(sn1+sn2+sn3+sn4);
					break;
				default:
					break;
				}
				isError = false;
			} catch (Exception e) {
				isError = true;
				// The exception's message replaces the default text and is what onPostExecute
				// shows.
				msg = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String[] result) {
			showWait(false);
			if (isError) {
				Toast.makeText(DeviceAddActivity.this, msg, Toast.LENGTH_SHORT).show();
			} else {
				switch (flag) {
				case 1:
					Toast.makeText(DeviceAddActivity.this, "添加设备成功", Toast.LENGTH_SHORT).show();
					Toast.makeText(DeviceAddActivity.this, "请绑定血压仪按键对应的用户", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent();
					intent.putExtra("deviceID", deviceID);
					intent.setClass(DeviceAddActivity.this, DeviceBindBloodActivity.class);
					startActivity(intent);
					// Finishing here means that going back from the binding screen skips this one.
					finish();
					break;
				default:
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
