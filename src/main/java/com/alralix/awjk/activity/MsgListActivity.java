/*
 * Shows the paged list of consultation messages: an AsyncTask fetches one page through
 * MyGlobal.netService.getMsgList and then hands display to showListViewData with a new or kept
 * adapter. Three entry points start a load: onCreate via init, a pull-to-refresh, and the footer's
 * load-more button. Each first sets the shared fields currentPage, resetAdapter and isShowWait,
 * which the task reads when it starts and finishes. Tapping a row clears its red flag when it is
 * "2" and opens MsgRecordActivity with the row's id.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.alralix.awjk.activity.R;
import com.alralix.awjk.activity.adapter.MsgListAdapter;
import com.alralix.awjk.entity.Question;
import com.alralix.awjk.exception.MyException;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.view.MyListView;

import java.io.IOException;

import org.json.JSONException;

/**
 * 功　　能: 问诊消息列表
 */
public class MsgListActivity extends PublicActivity {	
	/**
	 * Passed to showListViewData: true after a pull-to-refresh, false for load-more or a red-flag
	 * redraw.
	 */
	public boolean resetAdapter = false;
	/**
	 * Read by ServerConnection.onPreExecute when a load starts; only the first load sees true,
	 * since load-more and refresh both set it false.
	 */
	public boolean isShowWait = true;
	/**
	 * 1-based page requested from the server; raised before a load-more request and lowered again
	 * on failure, so it names the last page shown or being loaded.
	 */
	public int currentPage = 1;
	public MyListView lvMsg;
	public View lvFooterView;
	public Button buttonMore;
	public MsgListAdapter adapter;
	 
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_msg_list);
		setTitle(getString(R.string.ml_title));
		// The footer is inflated once here and handed to showListViewData on every redraw; its
		// button drives onClick's load-more branch.
		lvFooterView = getLayoutInflater().inflate(R.layout.listview_footerview, null);
		buttonMore = (Button) lvFooterView.findViewById(R.id.loadMoreData);
		buttonMore.setOnClickListener(this);
		lvMsg = (MyListView) findViewById(R.id.lvMsgList);
		lvMsg.setonRefreshListener(new MyRefreshListener());
		lvMsg.setOnItemClickListener(new MyOnItemClickListener());
		init();
	}
	/**
	 * 功　　能:加载第一页消息
	 */
	private void init()
	{
		new ServerConnection(1).execute();
	}
	/**
	 * 功　　能:显示问题条目数据
	 */
	public void showQuestionRecordData()
	{
		// The adapter is kept across pages and rebuilt only after onPostExecute nulls it following
		// a page-1 load.
		if(null == adapter)
		{
			adapter = new MsgListAdapter(lvMsg.getContext());
		}
		showListViewData(lvMsg, adapter, lvFooterView, resetAdapter);
	}
	/* (非 Javadoc)
	 *@param v 
	 * @see com.alralix.awjk.activity.PublicActivity#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadMoreData:						//读取更多数据
			isShowWait = false;
			resetAdapter = false;
			// The button stays disabled until onPostExecute re-enables it on either outcome, so
			// further taps are ignored while a page is loading.
			buttonMore.setText(R.string.loading);
			buttonMore.setEnabled(false);
			currentPage += 1;
			new ServerConnection(1).execute();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	/**
	 *FileName: com.alralix.awjk.activity.MsgListActivity.java
	 *function: 条目点击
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
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// Positions are offset by one against MyGlobal.arrayQuestion, so position 1 reads
			// element 0.
			Question q = MyGlobal.arrayQuestion.get(position-1);
			// Flag "2" is cleared to "0" locally and the list redrawn without a reset before the
			// record screen opens; getRedFlag() must not return null.
			if(q.getRedFlag().equals("2"))
			{
				resetAdapter =false;
				q.setRedFlag("0");
				showQuestionRecordData();
			}
			Intent intent = new Intent(MsgListActivity.this, MsgRecordActivity.class);
			intent.putExtra("msgID", q.getId());
			startActivity(intent);
		}
	}
	/**
	 *FileName: com.alralix.awjk.activity.MsgListActivity.java
	 *function:MyRefreshListener
	 */
	class MyRefreshListener implements MyListView.OnRefreshListener
	{
		/* (非 Javadoc)
		 * @see com.alralix.awjk.view.MyListView.OnRefreshListener#onRefresh()
		 */
		@Override
		public void onRefresh() {
			// Refresh always restarts from page 1 and resets the adapter; for example, after pages
			// 1 to 3 were shown, currentPage goes from 3 to 1.
			currentPage = 1;
			resetAdapter = true;
			isShowWait = false;
			new ServerConnection(1).execute();
			
		}
	}
	/**
	 *FileName: com.alralix.awjk.activity.MsgListActivity.java
	 *function: ServerConnection
	 */
	class ServerConnection extends AsyncTask<Void, Void,  String[]>
	{
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;
		

		public ServerConnection(int flag) {
			super();
			this.flag = flag;
		}



		@Override
		protected void onPreExecute() {

			showWait(isShowWait);
			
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
				// Only flag 1 does any work; another flag skips the call but still clears isError,
				// so onPostExecute takes the success path.
				switch (flag) {
				case 1:
					MyGlobal.netService.getMsgList(currentPage);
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
			// Wait dialog, button and refresh header are restored on both outcomes before the
			// result is checked.
			showWait(false);
			buttonMore.setText(R.string.button_getdata);
			buttonMore.setEnabled(true);
			lvMsg.onRefreshComplete();
			
			if(isError)
			{
				// A "more" page that failed is asked for again by the next tap.
				if(currentPage > 1)
				{
					currentPage -= 1;
				}
				Toast.makeText(MsgListActivity.this, msg, Toast.LENGTH_SHORT).show();
			}else {
				switch (flag) {
				case 1:
					// A page-1 result (first load or refresh) drops the adapter so
					// showQuestionRecordData builds a new one; later pages keep the existing
					// adapter.
					if(currentPage == 1)
					{
						adapter = null;
					}
					showQuestionRecordData();
					break;

				default:
					break;
				}
				
				super.onPostExecute(result);
			}
		}
	}
}
