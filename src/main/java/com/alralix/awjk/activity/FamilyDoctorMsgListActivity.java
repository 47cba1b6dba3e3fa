/*
 * Lists the user's conversations with family doctors one page at a time. init and each load-more
 * click run the same ServerConnection, which asks the net service for page+1. On success it
 * appends the results to qs, increments page, and refreshes the list through a single adapter with
 * the footer. Tapping a row opens ChatActivity for that question.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.alralix.awjk.activity.adapter.FamilyDoctorMsgListAdapter;
import com.alralix.awjk.entity.Question;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.view.MyListView;

import java.util.ArrayList;

// 跟家庭医生的消息列表
public class FamilyDoctorMsgListActivity extends PublicActivity{
	private ArrayList<Question> qs=new ArrayList<Question>();
	/**
	 * Pages loaded so far; it is 0 before the first success, so the first request is for page 1.
	 */
	private int page=0;
	public FamilyDoctorMsgListAdapter adapter;
	public MyListView lvMsg;
	public View lvFooterView;
	public Button buttonMore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_doctor_msg_list);
		setTitle(getString(R.string.fdml_title));
		
		lvFooterView=this.getLayoutInflater().inflate(R.layout.listview_footerview, null);
		buttonMore=(Button)lvFooterView.findViewById(R.id.loadMoreData);
		buttonMore.setOnClickListener(this);
		
		lvMsg=(MyListView)findViewById(R.id.lvMsgList);
		lvMsg.setOnItemClickListener(new MyOnItemClickListener());
		
		init();
	}
	
	private void init(){
		showWait(true);
		new ServerConnection(1).execute();
	}
	
	public void showQuestionRecordData(){
		if(adapter==null)
			adapter=new FamilyDoctorMsgListAdapter(lvMsg.getContext(), qs);
		
		showListViewData(lvMsg, adapter, lvFooterView);	
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.loadMoreData:
			// Disabled while loading so a second tap can't start another fetch of the same page;
			// onPostExecute re-enables it after either outcome.
			buttonMore.setText(R.string.loading);
			buttonMore.setEnabled(false);
			new ServerConnection(1).execute();
			break;
		}
		super.onClick(v);
	}
			
	class MyOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions run one ahead of qs, so position 1 reads qs index 0.
			Question q=qs.get(position-1);
		
			Intent intent=new Intent();
			// The question's own id is passed as msgID, together with chat type CHAT_ONE.
			intent.putExtra("msgID", q.getId());
			intent.putExtra("chatType", ChatActivity.CHAT_ONE);
			intent.setClass(FamilyDoctorMsgListActivity.this, ChatActivity.class);
			startActivity(intent);
		}		
	}
	
	class ServerConnection extends AsyncTask<Void, Void, String[]>{		
		private boolean isError=true;
		private String msg="未知错误";
		private int flag=1;
		private ArrayList<Question> more;
		
		public ServerConnection(int flag){
			this.flag=flag;
		}
		
		@Override
		protected String[] doInBackground(Void... params) {
			try{
				switch(flag){
				case 1:
					more=MyGlobal.netService.getFamilyDoctorMsgList(page+1);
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
			buttonMore.setText(R.string.button_getdata);
			buttonMore.setEnabled(true);
			
			if(isError){
				Toast.makeText(FamilyDoctorMsgListActivity.this, msg, Toast.LENGTH_SHORT).show();
			}else{
				switch(flag){
				case 1:
					qs.addAll(more);
					// Advanced only on success; after a failure the next tap requests the same
					// page again.
					page++;					
					showQuestionRecordData();
					break;
				}
				super.onPostExecute(result);
			}
		}		
	}
}
