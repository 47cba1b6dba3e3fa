/*
 * Shows the user's consultation conversations and reloads them when a matching push arrives.
 * onCreate starts ServerConnection, whose background call fills msgs; its onPostExecute copies
 * them into arrayMyMsg, the list the adapter shares, before showListViewData redraws. Between
 * onStart and onStop the receiver is registered and isRun is true, and a push of type "1" starts
 * another load. Tapping a row opens ChatActivity for that conversation with its msgID and
 * doctorID.
 */
package com.alralix.awjk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alralix.awjk.activity.adapter.MyMsgAdapter;
import com.alralix.awjk.entity.MyMsg;
import com.alralix.awjk.entity.PushMsg;
import com.alralix.awjk.tools.MyGlobal;

import java.util.ArrayList;

/**
 * 类名：MyMsgActivity 描述：我的咨询会话，点击进入会话
 */
public class MyMsgActivity extends PublicActivity {
	/**
	 * True only between onStart and onStop; PushDemoReceiver shows no notification for type "1"
	 * pushes meanwhile, because this screen reloads itself.
	 */
	public static boolean isRun = false;

	/**
	 * Created with the activity, registered in onStart and unregistered in onStop, so each
	 * registration has a matching unregistration.
	 */
	public MyReceiver receiver = new MyReceiver();
	private ListView lvMyMsg;
	/**
	 * Handed to the adapter at construction and changed only on the main thread in onPostExecute,
	 * by clearing and refilling in place so the adapter keeps the same list object.
	 */
	private ArrayList<MyMsg> arrayMyMsg = new ArrayList<MyMsg>();
	private MyMsgAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_msg);
		setTitle(getString(R.string.m_refer));

		lvMyMsg = (ListView) findViewById(R.id.lvMyMsg);
		lvMyMsg.setOnItemClickListener(new MyOnItemClickListener());
		adapter = new MyMsgAdapter(this, arrayMyMsg);

		showWait(true);
		new ServerConnection(1).execute();
	}

	@Override
	public void onStart() {
		isRun = true;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.igexin.sdk.action.Qs2hg6mzn28PbfmCDUanI1");
		registerReceiver(receiver, intentFilter);
		super.onStart();
	}

	@Override
	public void onStop() {
		isRun = false;
		unregisterReceiver(receiver);
		super.onStop();
	}

	// 个推回调：新消息时重新加载会话
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// Only action code 10001 is handled; any other action code is ignored.
			switch (bundle.getInt("action")) {
			case 10001:
				byte[] payload = bundle.getByteArray("payload");
				if (payload != null) {
					PushMsg pm = getPushMsg(new String(payload));
					// Only pushes of type "1" trigger a reload, through a new ServerConnection
					// with flag 1, the same load onCreate runs.
					if (pm.getType().equals("1")) {
						new ServerConnection(1).execute();
					}
				}
				break;
			}
		}
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes arrayMyMsg directly, which matches the rows because the adapter was
			// given this same list.
			MyMsg mm = arrayMyMsg.get(position);
			Intent intent = new Intent();
			intent.putExtra("chatType", ChatActivity.CHAT_ONE);
			intent.putExtra("msgID", mm.getMsgID());
			intent.putExtra("doctorID", mm.getDoctorID());
			intent.setClass(MyMsgActivity.this, ChatActivity.class);
			startActivity(intent);
		}
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;
		/**
		 * Filled in doInBackground and read in onPostExecute only after the success check.
		 */
		private ArrayList<MyMsg> msgs;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					msgs = MyGlobal.netService.getMyMsg();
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
				Toast.makeText(MyMsgActivity.this, msg, Toast.LENGTH_LONG).show();
			} else {
				switch (flag) {
				case 1:
					// Clearing and then calling addAll keeps the adapter's list object, so a
					// reload replaces rows instead of appending to them; for example, 3 old rows
					// and 2 fetched ones leave 2 rows.
					arrayMyMsg.clear();
					arrayMyMsg.addAll(msgs);
					showListViewData(lvMyMsg, adapter, null);
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
