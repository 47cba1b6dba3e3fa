/*
 * Shows the message history between the user and one family doctor, identified by a msgID, a
 * doctorID or both from the intent. Each load runs ServerConnection with the current tailID. A
 * null tailID means a full load that replaces arrayQP; otherwise the records fetched by
 * pull-to-refresh are inserted at the front. A full reload runs when SendMsgToFamilyDoctorActivity
 * returns SUCCESS_SEND_MSG and when a broadcast push for this conversation arrives. The receiver
 * is registered only between onStart and onStop, and isRun mirrors that window.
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

import com.alralix.awjk.activity.adapter.MsgRecordAdapter;
import com.alralix.awjk.entity.PushMsg;
import com.alralix.awjk.entity.Question;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.view.MyListView;

import java.util.ArrayList;

// 跟一家庭医生对话
public class FamilyDoctorMsgActivity extends PublicActivity{
	/**
	 * Static so other classes can read it without an instance; it is true only between onStart and
	 * onStop.
	 */
	public static boolean isRun=false;
	/**
	 * Matched against resultCode in onActivityResult; requestCode is not checked.
	 */
	public static final int SUCCESS_SEND_MSG=11;
	
	public String msgID;
	public String doctorID;
	public MyListView lvMsgList;
	public Button buttonSendMsg;
	public MsgRecordAdapter adapter;
	public MyReceiver receiver=new MyReceiver();
	public ArrayList<Question> arrayQP=new ArrayList<Question>();
	/**
	 * Passed to showListViewData; it is true for full reloads after a send or a push and false for
	 * pull-to-refresh.
	 */
	public boolean isReset=false;
	/**
	 * Anchor for the next load, copied by each ServerConnection when it is constructed; null
	 * requests the full record.
	 */
	public String tailID=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_doctor_msg);
		setTitle(getString(R.string.fdmsg_title));
		
		buttonSendMsg=(Button)findViewById(R.id.buttonSendMsg);
		buttonSendMsg.setOnClickListener(this);
		
		lvMsgList=(MyListView)findViewById(R.id.lvMsgList);
		lvMsgList.setonRefreshListener(new MyRefreshListener());
		lvMsgList.setOnItemClickListener(new MyOnItemClickListener());
		
		init();
	}
	
	private void init(){
		Intent intent=getIntent();
		msgID=intent.getStringExtra("msgID");
		doctorID=intent.getStringExtra("doctorID");
		
		// Either id is enough to load; the screen closes only when both are null or empty.
		if((doctorID==null||doctorID.length()==0)&&(msgID==null||msgID.length()==0)){
			Toast.makeText(this, "无法获取相关信息", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		showWait(true);
		new ServerConnection(1).execute();
	}
	
	@Override
	public void onStart() {
		isRun=true;
		
		IntentFilter filter = new IntentFilter();  
	    filter.addAction("com.igexin.sdk.action.Qs2hg6mzn28PbfmCDUanI1");
	    // Registered here and unregistered in onStop, so the two calls stay paired and pushes are
	    // handled only while started.
	    registerReceiver(receiver, filter);
		
		super.onStart();
	}

	@Override
	public void onStop() {
		isRun=false;
		
		unregisterReceiver(receiver);
		
		super.onStop();
	}

	// 更新消息记录
	private void updateMsgRecord(){
		// Clearing the adapter and tailID makes the next load replace arrayQP, and makes showData
		// build a fresh adapter.
		isReset=true;
		adapter=null;
		tailID=null;
		showWait(true);
		new ServerConnection(1).execute();
	}
		
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch(v.getId()){
		case R.id.buttonSendMsg:
			intent.putExtra("msgID", msgID);
			intent.putExtra("doctorID", doctorID);
			intent.setClass(FamilyDoctorMsgActivity.this, SendMsgToFamilyDoctorActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.buttonBack: // 返回
			if(!MyTabActivity.isRun){ // 如果主页没有运行
				intent.setClass(this, MyTabActivity.class);
				startActivity(intent);
			}
			break;
		}
		super.onClick(v);
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode){
		case SUCCESS_SEND_MSG: // 更新记录
			updateMsgRecord();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 下拉刷新监听器
	class MyRefreshListener implements MyListView.OnRefreshListener{
		@Override
		public void onRefresh() {
			isReset=false;
			// Anchors on the first item in the list; with an empty list it falls back to null,
			// which turns the pull into a full load.
			tailID=arrayQP.isEmpty()?null:arrayQP.get(0).getId();
			new ServerConnection(1).execute();
		}
	}
	
	private void showData(){
		if(adapter==null)
			adapter=new MsgRecordAdapter(lvMsgList.getContext(),this, arrayQP);
		
		showListViewData(lvMsgList, adapter, null, isReset);
	}
	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			position=position-1;
		}		
	}
	
	// 广播接收
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			switch (bundle.getInt("action")) {
			// 透传消息的处理
			case 10001:								
				byte[] payload = bundle.getByteArray("payload");
				if (payload != null) {
					// Decoded with the platform default charset, then parsed by getPushMsg.
					String data = new String(payload);									
					PushMsg pm=getPushMsg(data);							
					if(pm.getType().equals("4")){ // 家庭医生消息
						// Only pushes for the open conversation trigger a reload; while msgID is
						// still null, equals returns false, so none match.
						if(pm.getMsgID().equals(msgID)){
							updateMsgRecord();
						}						
					}												
	
					}// end if
				break;
			}
		}// end onReceive
	}// end class MyReceiver
	
	// 网络线程
	class ServerConnection extends AsyncTask<Void, Void, String[]>{
		private boolean isError=true;
		private String msg="未知错误";
		private int flag=1;
		private ArrayList<Question> msgs;
		/**
		 * The anchor this load started from. The screen's tailID may change before it returns,
		 * when a pull and a full reload overlap.
		 */
		private String tailID=FamilyDoctorMsgActivity.this.tailID;
		
		public ServerConnection(int flag){
			this.flag=flag;
		}
		
		@Override
		protected String[] doInBackground(Void... params) {
			try{
				switch(flag){
				// 获取消息记录
				case 1:
					msgs=MyGlobal.netService.getFamilyDoctorMsgRecord(doctorID,msgID,tailID);
					break;
	
				}
				isError=false;
			}catch(Exception ex){
				isError=true;
				msg=ex.getMessage();
				ex.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			showWait(false);
			// Called on both outcomes so the pull-to-refresh indicator stops either way.
			lvMsgList.onRefreshComplete();
			if(isError){
				Toast.makeText(FamilyDoctorMsgActivity.this, msg, Toast.LENGTH_SHORT).show();
			}else{
				switch(flag){
				// 获取消息记录
				case 1:
					if(msgs.size()>0){ // 给msgID赋值
						// Adopts the conversation id from the first record, so a screen opened by
						// doctorID alone can later match pushes and pass this msgID to the send
						// screen.
						msgID=msgs.get(0).getMsgID();
					}
					
					// 更新listview 数据
					if(tailID==null){
						// The task's own anchor decides the mode. For example, a pull started with
						// anchor q5 still inserts at the front even if a reload sets the
						// activity's tailID to null in the meantime.
						arrayQP.clear();
						arrayQP.addAll(msgs);
					}else{
						// Pulled records go in at index 0, ahead of the item that supplied the
						// anchor.
						arrayQP.addAll(0, msgs);
					}					
					
					showData();
					break;				
				}
				super.onPostExecute(result);
			}
		}		
	}
}
