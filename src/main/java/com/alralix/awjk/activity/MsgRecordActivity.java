/*
 * Shows the message thread for one consultation, chosen by the msgID extra, and keeps it current.
 * ServerConnection fetches records through getUserMsgRecord using a tail id. A null tail id means
 * a full load that replaces arrayQP, while a pull-to-refresh passes the first record's id and
 * inserts the results ahead of the existing ones. A full reload is also triggered by a push
 * broadcast naming this msgID and by the send-success result code. The broadcast receiver is
 * registered only between onStart and onStop, and isRun mirrors that window.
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
import android.widget.Button;
import android.widget.Toast;

import com.alralix.awjk.activity.R;
import com.alralix.awjk.activity.adapter.MsgRecordAdapter;
import com.alralix.awjk.entity.PushMsg;
import com.alralix.awjk.entity.Question;
import com.alralix.awjk.exception.MyException;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.view.MyListView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 功　　能: 消息记录
 */
public class MsgRecordActivity extends PublicActivity{

	/**
	 * Result code that onActivityResult treats as a sent message, reloading the thread with a wait
	 * dialog.
	 */
	public static final int SUCCESS_SEND_MSG = 11;

	/**
	 * Static flag, true between onStart and onStop, readable without an instance.
	 */
	public static boolean isRun = false;

	public MyReceiver receiver = new MyReceiver();

	public Button buttonSendMsg; // 发送消息
	public MyListView lvMsgList;  //消息记录
	
	/**
	 * Records shown in the list; the adapter is built on this same list, so changes to it appear
	 * on the next showData.
	 */
	public ArrayList<Question> arrayQP = new ArrayList<Question>();
	public MsgRecordAdapter adapter;
	public boolean isReset = false;
	
	public String msgID = "";
	/**
	 * null requests a full load; otherwise it holds the id of the first shown record, used as the
	 * anchor for a pull-to-refresh.
	 */
	public String tailID = null;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_msg_record);
		setTitle(getString(R.string.mr_title));
		
		buttonSendMsg = (Button) findViewById(R.id.buttonSendMsg);
		buttonSendMsg.setOnClickListener(this);
		
		lvMsgList = (MyListView) findViewById(R.id.lvMsgList);
		lvMsgList.setonRefreshListener(new MyRefreshListener());
		lvMsgList.setOnItemClickListener(new MyOnItemClickListener());
		
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init()
	{
		msgID = getIntent().getStringExtra("msgID");
		// Without a msgID the screen closes and no load is started.
		if(null == msgID || msgID.length() == 0)
		{
			Toast.makeText(this, "无法获取相关信息", Toast.LENGTH_SHORT).show();
			finish();
		}else {
			new ServerConnection(1, true).execute();
		}
	}
	
	

	/* (非 Javadoc)
	 * @see com.alralix.awjk.activity.PublicActivity#onStart()
	 */
	@Override
	public void onStart() {
		isRun = true;
		IntentFilter intentFilter = new IntentFilter();
		// The receiver gets this action only while the screen is started; onStop unregisters it,
		// keeping registration and unregistration paired.
		intentFilter.addAction("com.igexin.sdk.action.Qs2hg6mzn28PbfmCDUanI1");
		registerReceiver(receiver, intentFilter);
		
		super.onStart();
	}
	/* (非 Javadoc)
	 * @see com.alralix.awjk.activity.PublicActivity#onStop()
	 */
	@Override
	public void onStop() {

		isRun = false;
		unregisterReceiver(receiver);
		super.onStop();
	}
	/** 
	 * 功　　能:接收推送消息
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Bundle bundle = arg1.getExtras();
			// getExtras() must not be null here; only action 10001 is handled.
			switch (bundle.getInt("action")) {  
			case 10001: // 推送的透传数据
				byte[] payload = bundle.getByteArray("payload");
				if (payload != null) {
					String data = new String(payload);
					PushMsg pm = getPushMsg(data);
					// Only type "2" pushes for the thread on screen trigger a full reload without
					// a wait dialog; other pushes are dropped. getPushMsg must return non-null
					// type and id.
					if(pm.getType().equals("2") && pm.getMsgID().equals(msgID)) //当前页更新相关消息内容
					{
						updateMsgRecord(false);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 功　　能:重新加载全部消息记录
	 * @param isShowWait 是否显示等待框
	 */
	private void updateMsgRecord(boolean isShowWait)
	{
		
		// Clearing tailID before the task is created makes the new task capture null and replace
		// arrayQP; nulling the adapter makes showData rebuild it.
		isReset = true;
		adapter = null;
		tailID = null;
		new ServerConnection(1, isShowWait).execute();
	}

	/* (非 Javadoc)
	 *@param v 
	 * @see com.alralix.awjk.activity.PublicActivity#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.buttonSendMsg:			
			it.setClass(this, SendMsgActivity.class);
			it.putExtra("msgID", msgID);
			// Request code 1 is passed, but onActivityResult looks only at the result code.
			startActivityForResult(it, 1);
			break;	
		case R.id.buttonBack:
			// Starts the tab screen only when it is not already running.
			if(!MyTabActivity.isRun){
				it.setClass(this, MyTabActivity.class);
				startActivity(it);
			}
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case SUCCESS_SEND_MSG:
			updateMsgRecord(true);
			break;

		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 功　　能:显示消息记录
	 */
	private void showData()
	{
		if(null == adapter)
		{
			adapter = new MsgRecordAdapter(lvMsgList.getContext(), this, arrayQP);
		}
		showListViewData(lvMsgList, adapter, null, isReset);
	}
	/**
	 *FileName: com.alralix.awjk.activity.MsgRecordActivity.java
	 *function: MyOnItemClickListener
	 */
	class MyOnItemClickListener implements android.widget.AdapterView.OnItemClickListener
	{
		/* (非 Javadoc)
		 * @param arg0
		 * @param arg1
		 * @param arg2
		 * @param arg3
		 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
		{
		}
	}
	/**
	 *FileName: com.alralix.awjk.activity.MsgRecordActivity.java
	 *function: MyRefreshListener
	 */
	class MyRefreshListener implements MyListView.OnRefreshListener
	{

		/* (非 Javadoc)
		 * @see com.alralix.awjk.view.MyListView.OnRefreshListener#onRefresh()
		 */
		@Override
		public void onRefresh() {
			// With nothing shown there is no anchor id, so a full reload is done instead.
			if(arrayQP.isEmpty())
			{
				// 没有已有记录时整体重新加载
				updateMsgRecord(false);
				return;
			}
			isReset = false;
			// For example, with records [A, B, C] shown, A's id becomes the anchor and the
			// returned records are inserted before A.
			tailID = arrayQP.get(0).getId();
			new ServerConnection(1, false).execute();
		}
	}
	class ServerConnection extends AsyncTask<Void, Void,  String[]>
	{
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;
		private ArrayList<Question> msgs;
		private boolean isShowWait;
		/**
		 * The anchor this load started from. The screen's tailID may change before it returns,
		 * when a pull and a full reload overlap.
		 */
		private String tailID = MsgRecordActivity.this.tailID;
		
		
		public ServerConnection(int flag, boolean isShowWait) {
			super();
			this.flag = flag;
			this.isShowWait = isShowWait;
		}


		@Override
		protected void onPreExecute() {

			// The wait dialog appears only for full loads that ask for it; pulls never show it.
			if(tailID == null && isShowWait)
			{
				showWait(true);
			}
			super.onPreExecute();
		}

		/* (非 Javadoc)
		 * @param params
		 * @return
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String[] doInBackground(Void... params) {

			try {
				switch (flag) {
				case 1:
					// msgs stays null if this call throws; onPostExecute reads it only on success.
					msgs = MyGlobal.netService.getUserMsgRecord(msgID, tailID);
					break;

				default:
					break;
				}
				
				isError = false;
			} catch (IOException e) {
				isError = true;
				msg =  e.getMessage();
				e.printStackTrace();
			} catch (JSONException e) {
				isError = true;
				msg =   e.getMessage();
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

		/* (非 Javadoc)
		 * @param result
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String[] result) {
			showWait(false);
			lvMsgList.onRefreshComplete();
			
			if(isError)
			{
				Toast.makeText(MsgRecordActivity.this, msg, Toast.LENGTH_SHORT).show();
			}else {
				switch (flag) {
				case 1:
					// The captured tailID decides the merge: null replaces the list, while an
					// anchor prepends, so [A, B] plus returned [X, Y] gives [X, Y, A, B].
					if(tailID == null )
					{
						arrayQP.clear();
						arrayQP.addAll(msgs);
					}else {
						arrayQP.addAll(0, msgs);
					}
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
