/*
 * Shows a pull-to-refresh list of questions for one query kind, fetched through
 * MyGlobal.netService.getQuestion and displayed from the shared MyGlobal.arrayQuestion list by
 * showListViewData with a QuestionRecordAdapter. Every fetch goes through ServerConnection with
 * flag 1. The headID and tailID fields, set before execute, decide whether it loads from scratch,
 * refreshes from the first item or pages past the last one. Tapping a row hands only its index to
 * QuestionParticularActivity, which reads that same shared list, so both screens rely on its
 * order. Sending a new question first requires a logged-in user.
 */
package com.alralix.awjk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.alralix.awjk.activity.adapter.QuestionRecordAdapter;
import com.alralix.awjk.exception.MyException;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.view.MyListView;

import java.io.IOException;

import org.json.JSONException;

public class QuestionListActivity extends PublicActivity {
	private MyListView lvQR;
	private QuestionRecordAdapter qrAdapter;
	//下拉列表
	private View lvFooterViewQ;
	private Button buttonMoreQ,buttonSendQ;;
	//请求服务器所用参数
	private String headID=null,tailID=null;
	private String type,keyID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_list);
		
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		if(title!=null){
			setTitle(title);
		}
		
		type = intent.getStringExtra("type");
		keyID = intent.getStringExtra("keyID");
		// Type "1" replaces any keyID extra with the logged-in user's ID from MyGlobal.lu, and "4"
		// only sets a fixed title; other types keep the caller's keyID, such as the menu item ID
		// sent with type "2" by QuestionSquareActivity.
		if(type.equals("1")){
			setTitle("我的提问");
			keyID = MyGlobal.lu.getId();
		}else if(type.equals("4")){
			setTitle("最新交流");
		}
		
		//初始化控件
		lvFooterViewQ = getLayoutInflater().inflate(R.layout.listview_footerview, null);
		buttonMoreQ = (Button)lvFooterViewQ.findViewById(R.id.loadMoreData);;
		buttonMoreQ.setOnClickListener(this);
		
		buttonSendQ = (Button)findViewById(R.id.buttonSendQ);
		buttonSendQ.setOnClickListener(this);
		lvQR = (MyListView)findViewById(R.id.lvQuestionList);
		// The pull gesture calls MyRefreshListener, and ServerConnection.onPostExecute calls
		// onRefreshComplete to end it whether the fetch succeeded or not.
		lvQR.setonRefreshListener(new MyRefreshListener());
		lvQR.setOnItemClickListener(new MyOnItemClickListener());
		
		//加载数据
		init();
	}
	
	/**
	 * 初始化数据
	 */
	private void init() {
		//建立子线程
		new ServerConnection(1).execute();
	}
	
	
	/**
	 * Returns true when MyGlobal.lu holds a user; otherwise shows a confirm dialog and returns
	 * false so the caller does nothing now, and confirming stores backActivity in
	 * MyGlobal.backActivity before opening LoginActivity.
	 */
	private boolean checkLogin(final Class backActivity){
		if(MyGlobal.lu==null){
			AlertDialog dialog1 = new AlertDialog.Builder(this).create();
			dialog1.setTitle("你需要登录后才能继续操作，现在登录？");
			dialog1.setButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					MyGlobal.backActivity = backActivity;
					Intent intent = new Intent();
					intent.setClass(QuestionListActivity.this, LoginActivity.class);
					QuestionListActivity.this.startActivity(intent);
				}
			});
			dialog1.setButton2("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog1.show();
			return false;
		}
		return true;
	}
	
	/**
	 * The adapter is created on the first successful fetch and reused after that, and
	 * showListViewData binds it and the footer to the list each time.
	 */
	private void showQuestionRecordData() {
		if(qrAdapter==null){
			qrAdapter = new QuestionRecordAdapter(lvQR.getContext());
		}
		showListViewData(lvQR, qrAdapter, lvFooterViewQ);
	}

	/**
	 * 滑动事件，刷新数据
	 */
	class MyRefreshListener implements MyListView.OnRefreshListener{


		@Override
		public void onRefresh() {
			// A refresh anchors on the first item and clears tailID, so only one anchor is sent. A
			// non-null headID also makes onPreExecute skip the wait dialog; an empty list reloads.
			headID = MyGlobal.arrayQuestion.size() > 0 ? MyGlobal.arrayQuestion.get(0).getId() : null;
			tailID = null;
			new ServerConnection(1).execute();
		}
		
	}
	
	/**
	 * 点击事件，查看详细信息
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.putExtra("type", type);
			// Subtracts one to turn the list view position into an index in
			// MyGlobal.arrayQuestion, e.g. position 1 becomes index 0, which the detail screen
			// uses to pick its question.
			intent.putExtra("position", position - 1);
			intent.setClass(QuestionListActivity.this, QuestionParticularActivity.class);
			QuestionListActivity.this.startActivity(intent);
		}
		
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.buttonSendQ:
			if(checkLogin(SubmitQuestionActivity.class)){//判断有否登录，否则进入登录界面
				Intent intent = new Intent();
				// Only type "2" lists are tied to a menu item, so only then is keyID forwarded as
				// the illID extra.
				if(type.equals("2")){
					intent.putExtra("illID", keyID);
				}
				intent.setClass(this, SubmitQuestionActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.loadMoreData:
			buttonMoreQ.setText(R.string.loading);
			buttonMoreQ.setEnabled(false);
			
			// Pages from the last loaded question: headID is cleared so only tailID anchors the
			// request, and a non-null tailID makes onPreExecute skip the wait dialog. The button
			// stays disabled until onPostExecute re-enables it, which blocks repeat taps while a
			// page loads.
			int size = MyGlobal.arrayQuestion.size();
			headID = null;
			tailID = MyGlobal.arrayQuestion.get(size-1).getId();
			new ServerConnection(1).execute();
			break;
		}
		super.onClick(v);
	}

	

	
	/**
	 * 子线程
	 */
	class ServerConnection extends AsyncTask<Void, Void, String[]>{
		/**
		 * Starts true and is cleared only when the request finishes without an exception;
		 * onPostExecute reads it together with msg on the UI thread.
		 */
		private boolean isError=true;//标识程序有否抛出异常
		private String msg="未知错误";//异常信息
		private int flag = 1;//程序类型，1请求服务器端的提问列表

		/**
		 * 构造器
		 * @param flag 程序类型，1请求服务器端的提问列表
		 */
		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			if(headID==null&&tailID==null){
				showWait(true);
			}
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try{
				switch(flag){
				case 1://请求服务器端的提问列表
					// Any return value is ignored and the task always returns null; the display
					// step reads the shared list in MyGlobal instead of a task result.
					MyGlobal.netService.getQuestion(type,keyID,headID, tailID);
					break;
				}
				isError = false;
			}catch (IOException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			} catch (JSONException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			} catch (MyException e){
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}catch (Exception e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// The wait dialog, footer button and refresh header are reset on both success and
			// failure, so a failed page load leaves the button usable again.
			showWait(false);
			buttonMoreQ.setText(R.string.button_getdata);
			buttonMoreQ.setEnabled(true);
			lvQR.onRefreshComplete();
			if(isError){
				Toast.makeText(QuestionListActivity.this, msg, Toast.LENGTH_SHORT).show();
			}else{
				switch(flag){
				case 1:
					showQuestionRecordData();
					break;
				}
				super.onPostExecute(result);
			}
		}
		
	}
}
