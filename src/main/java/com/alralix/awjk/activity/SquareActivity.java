/*
 * Shows a paged, searchable list of questions in two tabs, all questions and those related to the
 * user, and opens a chat for a tapped question. Every load goes through ServerConnection, which
 * asks MyGlobal.netService for page page + 1 of the current type and key. getQBack then appends
 * the rows to that tab's list, advances page and redraws through showData. The tab switch, search,
 * refresh, "more" button and a successful return from the submit screen each start a load after
 * adjusting page, key, type or adapter, and the loading field lets only the latest load take
 * effect.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alralix.awjk.activity.adapter.SquareAdapter;
import com.alralix.awjk.entity.Question;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.view.MyListView;

import java.util.ArrayList;

/**
 * 项目名称：awjk
 * 
 */
public class SquareActivity extends PublicActivity {

	private MyListView lvList;
	private RadioGroup rgSquare;
	private RadioButton rbAll;
	private RadioButton rbAbout;
	private View lvFooterViewQ;
	private Button buttonMoreQ;
	private Button buttonSendQ;

	private SquareAdapter adapter;
	/**
	 * One backing list per tab; arrayQ points at whichever one getQBack last filled, and both the
	 * adapter and the item click read it.
	 */
	private ArrayList<Question> arrayAll = new ArrayList<Question>();
	private ArrayList<Question> arrayAbout = new ArrayList<Question>();
	private ArrayList<Question> arrayQ = new ArrayList<Question>();

	/**
	 * Number of pages already loaded; 0 means the next result replaces the lists instead of
	 * appending to them.
	 */
	private int page = 0;
	private String key = "";
	// 1 = all questions, 2 = questions related to the current user
	private int type = 1;
	/**
	 * The newest load. Only its result is shown: an older one was asked for a tab, key or page
	 * that has changed since.
	 */
	private ServerConnection loading;

	public static final int SEND_OK = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_square);
		setTitle(getString(R.string.square_title));

		lvList = (MyListView) findViewById(R.id.lvList);
		rgSquare = (RadioGroup) findViewById(R.id.rgSquare);
		rbAll = (RadioButton) findViewById(R.id.rbAll);
		rbAbout = (RadioButton) findViewById(R.id.rbAbout);
		buttonSendQ = (Button) findViewById(R.id.buttonSendQ);

		lvFooterViewQ = getLayoutInflater().inflate(
				R.layout.listview_footerview, null);
		buttonMoreQ = (Button) lvFooterViewQ.findViewById(R.id.loadMoreData);

		init();
	}

	private void init() {
		btnS.setOnClickListener(this);
		buttonSendQ.setOnClickListener(this);
		buttonMoreQ.setOnClickListener(this);
		rgSquare.setOnCheckedChangeListener(new MyChange());

		lvList.setonRefreshListener(new MyOnRefreshListener());
		lvList.setOnItemClickListener(new MyOnItemClickListener());

		showWait(true);
		new ServerConnection(1).execute();
	}

	/**
	 * The adapter is built only when it is null, over the list arrayQ refers to at that moment.
	 * Tab switches and searches null it so that it is rebuilt over the new list.
	 */
	public void showData(boolean reset) {
		if (adapter == null) {
			adapter = new SquareAdapter(lvList.getContext(), arrayQ);
		}
		showListViewData(lvList, adapter, lvFooterViewQ, reset);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful send from the submit screen reloads the first page, keeping the current tab
		// and search key.
		if (resultCode == SEND_OK) {
			page = 0;
			showWait(true);
			new ServerConnection(1).execute();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonSendQ:
			toSendQ();
			break;
		case R.id.loadMoreData:
			toGetMore();
			break;
		case R.id.btnS:
			toSearch();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	private void toSearch() {
		// The key stays in effect for later "more" and refresh loads until a tab switch clears it.
		key = etSearch.getText().toString().trim();
		if (key == null || key.length() == 0) {
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		} else {
			adapter = null;
			page = 0;
			showWait(true);
			new ServerConnection(1).execute();
		}
	}

	private void toGetMore() {
		// The button stays disabled until the load ends, so a second tap cannot start an
		// overlapping page request.
		buttonMoreQ.setText(R.string.loading);
		buttonMoreQ.setEnabled(false);

		new ServerConnection(1).execute();
	}

	private void toSendQ() {
		Intent intent = new Intent();
		intent.setClass(this, SubmitQuestionActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Switching tab resets paging and search and drops the adapter; the selected tab's label turns
	 * white and the other black.
	 */
	private void toGetAll() {
		adapter = null;
		page = 0;
		key = "";

		type = 1;

		rbAbout.setTextColor(Color.parseColor("#000000"));
		rbAll.setTextColor(Color.parseColor("#ffffff"));

		showWait(true);
		new ServerConnection(1).execute();

	}

	private void toGetAbout() {
		adapter = null;
		page = 0;
		key = "";

		type = 2;

		rbAll.setTextColor(Color.parseColor("#000000"));
		rbAbout.setTextColor(Color.parseColor("#ffffff"));

		showWait(true);
		new ServerConnection(1).execute();

	}

	private void getQBack(ArrayList<Question> array) {
		boolean reset = false;

		// Example: after loads of pages 1 and 2, page is 2 and the next "more" asks for page 3. A
		// refresh sets page to 0, so its result clears both lists and shows from the top.
		if (page == 0) {
			reset = true;
			arrayAll.clear();
			arrayAbout.clear();
		}

		page++;

		if (type == 1) {
			arrayAll.addAll(array);
			arrayQ = arrayAll;
		} else {
			arrayAbout.addAll(array);
			arrayQ = arrayAbout;
		}

		showData(reset);

	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private ArrayList<Question> array = new ArrayList<Question>();

		private boolean isError = true;
		private String msg = "未知错误";

		private int flag = 1;

		public ServerConnection(int flag) {
			this.flag = flag;
			// Registering here means a task created later supersedes this one, even if this one
			// finishes last.
			loading = this;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					array = MyGlobal.netService
							.getSquareQuesitonList(
									type, key, page + 1);
					break;
				default:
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
			// A superseded task leaves the wait indicator, refresh state and button alone, since
			// the newest task resets them when it ends.
			if (loading != this) {
				return;
			}
			showWait(false);
			lvList.onRefreshComplete();
			buttonMoreQ.setText(R.string.button_getdata);
			buttonMoreQ.setEnabled(true);

			if (isError == true) {
				Toast.makeText(SquareActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			} else {
				switch (flag) {
				case 1:
					getQBack(array);
					break;
				default:
					break;
				}

				super.onPostExecute(result);
			}
		}

	}

	class MyChange implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rbAll:
				toGetAll();
				break;
			case R.id.rbAbout:
				toGetAbout();
				break;
			default:
				break;
			}
		}

	}

	class MyOnRefreshListener implements MyListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			page = 0;

			// The adapter is kept on refresh: the current tab's list is cleared and refilled in
			// place, so the existing adapter still sees it.
			new ServerConnection(1).execute();
		}
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2,
				long arg3) {
			// position 0 is the list header
			Question q = arrayQ.get(arg2 - 1);
			Intent intent = new Intent();
			intent.putExtra("msgID", q.getId());
			intent.putExtra("chatType", ChatActivity.CHAT_SQUARE);
			intent.setClass(SquareActivity.this, ChatActivity.class);
			startActivity(intent);

		}

	}
}
