/*
 * Loads the signed-in user's video records in pages through a background task and shows them in a
 * list with a load-more footer. The headID and tailID fields act as a paging cursor: both null
 * means a full reload, and the footer button sets tailID to the id of the last record in
 * MyGlobal.arrayVidelRecord to fetch more. On success the returned count text is shown above the
 * list, and the adapter is rebuilt on a full reload. Tapping a row opens VideoParticularActivity
 * with that record's id.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjk.activity.adapter.VideoRecordAdapter;
import com.alralix.awjk.exception.MyException;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.view.MyListView;

import java.io.IOException;

import org.json.JSONException;

public class MyVideoActivity extends PublicActivity {
	private View lvFooterViewV;
	private Button buttonMoreV;
	private MyListView lvVidelRecord;
	private TextView tvVidelRecordTimes;
	/**
	 * headID and tailID are passed to getVideoList; both null means a full first-page load, and a
	 * non-null tailID asks for records after the last one shown.
	 */
	private String headID=null;
	private String tailID=null;
	private VideoRecordAdapter videoRecordAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_video);
		setTitle(getString(R.string.mv_title));
		
		lvFooterViewV=getLayoutInflater().inflate(R.layout.listview_footerview, null);
		buttonMoreV=(Button) lvFooterViewV.findViewById(R.id.loadMoreData);
		buttonMoreV.setOnClickListener(this);
		
		lvVidelRecord=(MyListView) findViewById(R.id.lvVideoRecord);
		lvVidelRecord.setOnItemClickListener(new MyOnItemClickListener());
		tvVidelRecordTimes=(TextView) findViewById(R.id.tvVidelRecordTimes);
		init();
	}
	private void init() {
		new ServerConnection(1).execute();
	}
	private void showVideoListData() {
		if(videoRecordAdapter==null)
			videoRecordAdapter=new VideoRecordAdapter(lvVidelRecord.getContext());
		showListViewData(lvVidelRecord, videoRecordAdapter, lvFooterViewV);
	}
	@Override
	public void onClick(View v) {
		// Both cursors are cleared on every click, so only the load-more branch leaves a non-null
		// tailID for the request it starts.
		headID=null;
		tailID=null;
		switch(v.getId()){
		case R.id.loadMoreData:
			buttonMoreV.setEnabled(false);
			buttonMoreV.setText(getString(R.string.loading));
			// Requires at least one loaded record: with size 0, get(size-1) would index -1.
			int size=MyGlobal.arrayVidelRecord.size();
			tailID=MyGlobal.arrayVidelRecord.get(size-1).getId();
			new ServerConnection(1).execute();
			break;
		}
		super.onClick(v);
	}
	
	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			// The list position is shifted by one, so row 1 opens the record at index 0.
			intent.putExtra("currentVID", MyGlobal.arrayVidelRecord.get(position - 1).getId());
			intent.setClass(MyVideoActivity.this, VideoParticularActivity.class);
			startActivity(intent);
		}
	}
	
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		
		/**
		 * isError stays true unless the network call returns normally; any exception replaces msg
		 * with its message, which onPostExecute shows in a toast.
		 */
		private boolean isError=true;
		private String msg="未知错误";
		private int flag=1;
		private String times="";
		public ServerConnection(int flag){
			this.flag=flag;
		}
		
		@Override
		protected void onPreExecute() {
			// The blocking wait indicator is shown only for a full load; paging shows progress
			// through the footer button text instead.
			if(headID==null&&tailID==null)
				showWait(true);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try{
				switch(flag){
				case 1:
					times=MyGlobal.netService.getVideoList(MyGlobal.lu.getId(),null,headID,tailID);
					break;
				}
				isError=false;
				
			}catch(IOException e){
				isError=true;
				msg=e.getMessage();
				e.printStackTrace();
			}catch(JSONException e){
				isError=true;
				msg=e.getMessage();
				e.printStackTrace();
			}catch(MyException e){
				isError=true;
				msg=e.getMessage();
				e.printStackTrace();
			}catch(Exception e){
				isError=true;
				msg=e.getMessage();
				e.printStackTrace();
			}
			return null;
		}
			
		@Override
		protected void onPostExecute(String[] result) {
			showWait(false);
			buttonMoreV.setText(R.string.button_getdata);
			buttonMoreV.setEnabled(true);
			if(isError)
				Toast.makeText(MyVideoActivity.this, msg, Toast.LENGTH_SHORT).show();
			else{
				switch(flag){
				case 1:
					// A full load drops the adapter so that showVideoListData builds a new one
					// instead of reusing the old one.
					if(headID==null&&tailID==null)
						videoRecordAdapter=null;
					tvVidelRecordTimes.setText(getString(R.string.dp_video_times)+times);
					showVideoListData();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
	
	
}
