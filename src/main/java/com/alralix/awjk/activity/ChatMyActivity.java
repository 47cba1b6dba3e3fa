/*
 * Lists the user's conversations of one qaType and opens ChatActivity for a tapped row. init
 * closes the screen when MyGlobal.lu is null or no qaType was passed. Otherwise it sets the title
 * for types 2 and 3 and fetches the first page. Each ServerConnection load, started there or by
 * the footer's load-more button, appends a page to arrayQuestion on success, advances page and
 * rebinds through showData.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.alralix.awjk.activity.adapter.ChatMyAdapter;
import com.alralix.awjk.entity.Question;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.view.MyListView;

import java.util.ArrayList;

public class ChatMyActivity extends PublicActivity {

	private ChatMyAdapter adapter;
	private Button buttonMoreQ;
	private View lvFooterViewQ;
	private MyListView lvChatList;

	private ArrayList<Question> arrayQuestion = new ArrayList<Question>();
	/**
	 * Pages loaded so far; a request asks for page+1, and page advances only on success.
	 */
	private int page = 0;
	/**
	 * "2" opens chats as square; any other value opens them as one-to-one.
	 */
	public String qaType="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_my);
		setTitle(getString(R.string.chatmy_title1));
		lvFooterViewQ = getLayoutInflater().inflate(
				R.layout.listview_footerview, null);
		buttonMoreQ = (Button) lvFooterViewQ.findViewById(R.id.loadMoreData);
		// The footer button is disabled while a load runs and is re-enabled in onPostExecute.
		buttonMoreQ.setOnClickListener(this);
		lvChatList=(MyListView)findViewById(R.id.lvChatList);
		lvChatList.setOnItemClickListener(new MyOnItemClickListener());
		init();
	}

	private void init() {
		if (MyGlobal.lu == null) {
			finish();
		} else {
			qaType=getIntent().getStringExtra("qaType");
			if(qaType==null||qaType.length()==0){
				Toast.makeText(this, "无法获取会话类型", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				if(qaType.equals("2")){
					setTitle(getString(R.string.chatmy_title2));
				}else if(qaType.equals("3")){
					setTitle(getString(R.string.chatmy_title3));
				}
				showWait(true);
				new ServerConnection(1).execute();
			}
			
		}
	}

	private void showData() {
		// Built once over arrayQuestion, so later pages appear by rebinding the same list.
		if (adapter == null) {
			adapter = new ChatMyAdapter(lvChatList.getContext(), arrayQuestion);
		}
		showListViewData(lvChatList, adapter, lvFooterViewQ);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.loadMoreData:
			buttonMoreQ.setText(R.string.loading);
			// Disabling the button stops a second tap from requesting the same page again before
			// page advances.
			buttonMoreQ.setEnabled(false);
			new ServerConnection(1).execute();
			break;
		}
		super.onClick(v);
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position is one ahead of the arrayQuestion index; for example, position 1 opens the
			// first question.
			Question q=arrayQuestion.get(position-1);
			Intent intent=new Intent();
			intent.putExtra("chatType", qaType.equals("2")?ChatActivity.CHAT_SQUARE:ChatActivity.CHAT_ONE);
			// Only msgID is passed, which ChatActivity accepts without a doctorID.
			intent.putExtra("msgID", q.getId());
			intent.setClass(ChatMyActivity.this, ChatActivity.class);
			startActivity(intent);
		}

	}

	// 获取更多问题
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		private ArrayList<Question> more;

		private int flag = 1;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {

				case 1:
					// Runs on the background thread. The page joins the adapter's list in
					// onPostExecute, on the main thread.
					more = MyGlobal.netService.getMyChatList(
							qaType,page + 1);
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
			// The button is restored on both outcomes; after a failure page is unchanged, so the
			// next tap retries the same page.
			buttonMoreQ.setText(R.string.button_getdata);
			buttonMoreQ.setEnabled(true);
			if (isError) {
				Toast.makeText(ChatMyActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			} else {
				switch (flag) {
				case 1:
					arrayQuestion.addAll(more);
					page++;
					showData();
					break;

				}

				super.onPostExecute(result);
			}
		}
	}

}
