/*
 * Shows the message-center list. On creation a background task loads the data into
 * MyGlobal.arrayMsgCenter, and on success showData binds or refreshes an adapter over that shared
 * list. A tap opens the message list for type 4, or otherwise a web page whose address is passed
 * through MyGlobal.webUrl. The static isRun flag is true only between onStart and onStop.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alralix.awjk.activity.adapter.MsgCenterAdapter;
import com.alralix.awjk.entity.MsgCenter;
import com.alralix.awjk.exception.MyException;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.view.MyListView;

import java.io.IOException;

import org.json.JSONException;

public class MsgCenterActivity extends PublicActivity {

	public MyListView lvMsgCenter;

	public MsgCenterAdapter adapter;

	/**
	 * Static, so other code can check it without holding an instance.
	 */
	public static boolean isRun = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_center);

		setTitle(getString(R.string.mc_title));

		lvMsgCenter = (MyListView) findViewById(R.id.lvMsgCenter);

		lvMsgCenter.setOnItemClickListener(new MyOnItemClickListener());

		init();
	}

	private void init() {
		new ServerConnection(1).execute();
	}

	@Override
	public void onStart() {
		isRun = true;
		super.onStart();
	}

	@Override
	public void onStop() {
		isRun = false;
		super.onStop();
	}

	/**
	 * 显示数据
	 */
	public void showData() {
		// The adapter is made once over the shared list; later calls only notify it, so they show
		// changes made to that same list object.
		if (adapter == null) {
			adapter = new MsgCenterAdapter(lvMsgCenter.getContext(),
					MyGlobal.arrayMsgCenter);

			lvMsgCenter.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// List positions are one ahead of the data: row position 1 reads element 0.
			MsgCenter mc = MyGlobal.arrayMsgCenter.get(arg2 - 1);

			// The type string must be numeric; Integer.valueOf throws NumberFormatException
			// otherwise.
			int type = Integer.valueOf(mc.getType());

			Intent intent = new Intent();
			switch (type) {
			case 4:
				intent.setClass(MsgCenterActivity.this, MsgListActivity.class);
				startActivity(intent);
				break;
			default:
				MyGlobal.webUrl = mc.getNetURL();
				intent.putExtra("title", mc.getTitle());
				intent.setClass(MsgCenterActivity.this, WebActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * 服务器连接
	 */
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		/**
		 * Stays true unless doInBackground finishes without an exception; all four catch branches
		 * record the failure the same way, keeping its message for the toast.
		 */
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;
		// 1.查询所有消息

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			showWait(true);

			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					MyGlobal.netService.getMsgCenterData();
					break;
				default:
					break;
				}
				isError = false;
			} catch (IOException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			} catch (JSONException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			} catch (MyException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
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
				Toast.makeText(MsgCenterActivity.this, msg, Toast.LENGTH_LONG)
						.show();
			} else {
				switch (flag) {
				case 1:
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
