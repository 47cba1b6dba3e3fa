/*
 * Shows one question from MyGlobal.arrayQuestion, picked by the index passed from the list screen,
 * with its paged detail entries held in MyGlobal.arrayQuestionParticular. ServerConnection runs
 * either a detail fetch (flag 1) or a hand-over to a health assistant (flag 2). When a detail
 * fetch returns true, callBack re-renders the list and tip asks whether to start the flag 2
 * request through TipListener. The reply button, shown only for type "1", opens
 * SubmitQuestionActivity for a result, and a returned flag "2" fetches entries after the last one
 * loaded.
 */
package com.alralix.awjk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjk.activity.adapter.QuestionRecordParticularAdapter;
import com.alralix.awjk.entity.Question;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.view.MyListView;

public class QuestionParticularActivity extends PublicActivity {
	private MyListView lvQP;
	private QuestionRecordParticularAdapter qpAdapter;
	//下拉列表
	private View lvFooterViewQP;
	private Button buttonLoadMore,buttonRes;
	private Question q;
	private int position = 0;
	private String type;
	
	//请求服务器所用参数
	private String headID=null,tailID=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_particular);
		setTitle(getString(R.string.q_particular_title));
		
		Intent intent = getIntent();
		// Index into MyGlobal.arrayQuestion, already shifted by one on the list screen; it is 0
		// when the extra is missing.
		position = intent.getIntExtra("position", 0);
		type = intent.getStringExtra("type");
		
		//初始化控件
		buttonRes = (Button)findViewById(R.id.buttonRes);
		buttonRes.setOnClickListener(this);
		lvFooterViewQP = getLayoutInflater().inflate(R.layout.listview_footerview, null);
		buttonLoadMore = (Button)lvFooterViewQP.findViewById(R.id.loadMoreData);;
		buttonLoadMore.setOnClickListener(this);
		lvQP = (MyListView)findViewById(R.id.lvQuestionParticular);
		
		//加载数据
		init();
	}
	
	/**
	 * 初始化数据
	 */
	private void init() {
		// The ID of this question is the key for every server call this screen makes.
		q = MyGlobal.arrayQuestion.get(position);
		if(q==null){
			finish();
		}
		// Only type "1" lists, built from the logged-in user's ID in QuestionListActivity, get the
		// reply button; other types keep the layout's visibility.
		if(type!=null&&type.equals("1")){
			buttonRes.setVisibility(View.VISIBLE);
		}
		//建立子线程
		new ServerConnection(1).execute();
	}
	
	
	
	private void showQuestionRecordParticularData() {
		if(qpAdapter==null){
			qpAdapter = new QuestionRecordParticularAdapter(lvQP.getContext(),this);
		}
		showListViewData(lvQP, qpAdapter, lvFooterViewQP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1 with flag "2" triggers a fetch after the last loaded entry; headID is
		// cleared and tailID is set, so no wait dialog appears.
		if(resultCode==1){
			String flag = data.getExtras().getString("flag");
			if(flag!=null&&flag.equals("2")){
				//刷新数据
				int size = MyGlobal.arrayQuestionParticular.size();
				headID = null;
				tailID = MyGlobal.arrayQuestionParticular.get(size-1).getId();
				new ServerConnection(1).execute();
			}
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.buttonRes:
			Intent intent = new Intent();
			intent.putExtra("qID", q.getId());
			intent.setClass(this, SubmitQuestionActivity.class);
			// Request code 1 is not checked when the result comes back; only the result code and
			// the flag extra are.
			this.startActivityForResult(intent, 1);
			break;
		case R.id.loadMoreData:
			// Same paging as in onActivityResult: anchors on the last loaded detail entry and
			// disables the footer button until onPostExecute restores it.
			int lastIndex = MyGlobal.arrayQuestionParticular.size()-1;
			buttonLoadMore.setText(R.string.loading);
			buttonLoadMore.setEnabled(false);
			
			headID = null;
			tailID = MyGlobal.arrayQuestionParticular.get(lastIndex).getId();
			new ServerConnection(1).execute();
			break;
		}
		super.onClick(v);
	}

	

	
	/**
	 * 子线程
	 */
	class ServerConnection extends AsyncTask<Void, Void, String[]>{
		private boolean isError=true;//标识程序有否抛出异常
		private String msg="未知错误";//异常信息
		private int flag = 1;//程序类型，1请求服务器端的提问详情，2转健康助理
		/**
		 * Holds the return value of getQuestionParticular; when true, callBack shows the hand-over
		 * prompt once the details are displayed.
		 */
		private boolean tipFlag = false;//用于标识对该回答超时时，需要弹出提示框

		/**
		 * 构造器
		 * @param flag 程序类型，1请求服务器端的提问详情，2转健康助理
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
				case 1://请求服务器端的提问详情
					tipFlag = MyGlobal.netService.getQuestionParticular(q.getId(),headID, tailID);
					break;
				case 2://告诉服务器，此回答超时，需要转健康助理帮助
					// Sends only the question ID; success shows a toast and does not reload the
					// details.
					MyGlobal.netService.questionToOtherDoctor(q.getId());
					break;
				}
				isError = false;
			}catch (Exception e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			showWait(false);
			buttonLoadMore.setText(R.string.button_getdata);
			buttonLoadMore.setEnabled(true);
			if(isError){
				Toast.makeText(QuestionParticularActivity.this, msg, Toast.LENGTH_SHORT).show();
			}else{
				switch(flag){
				case 1:
					callBack(tipFlag);
					break;
				case 2:
					Toast.makeText(QuestionParticularActivity.this, "已经转给健康助理处理", Toast.LENGTH_SHORT).show();
					break;
				}
				super.onPostExecute(result);
			}
		}
		
	}
	
	
	/**
	 * A TextView is the dialog body so the text can be centred; the negative button has a null
	 * listener, so it only closes the dialog.
	 */
	public void tip(){
		TextView textView = new TextView(this);
		textView.setText("您的提问医生未能及时回复，是否需要转健康助理帮助？");
		textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		new AlertDialog.Builder(this)
		.setTitle("温馨提示")
		.setView(textView)
		.setPositiveButton("好的", new TipListener())
		.setNegativeButton("不，谢谢",null)
		.show();
	}
	
	class TipListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			new ServerConnection(2).execute();
		}
		
	}
	
	/**
	 * The details are rendered before the prompt, so the list is current behind the dialog.
	 */
	private void callBack(boolean tipFlag) {
		showQuestionRecordParticularData();
		if(tipFlag){
			tip();
		}
	}
	
}
