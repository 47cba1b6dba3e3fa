/*
 * Loads the list of illnesses from the server into a grid and, when one is tapped, either looks up
 * its doctors or opens its question list, depending on the "aType" extra. onCreate wires the
 * grid's click listener and starts ServerConnection with flag 2, which calls getIllList in the
 * background; on success showData puts an OfficeAdapter on the grid. A tap stores the chosen Ill
 * in the ill field. With aType "1" it then runs ServerConnection with flag 1, which fetches the
 * doctor count and opens DoctorListActivity; with "2" it opens QuestionListActivity directly. The
 * rlWait overlay is shown for the length of each background task.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alralix.awjk.activity.adapter.OfficeAdapter;
import com.alralix.awjk.entity.Ill;
import com.alralix.awjk.exception.MyException;
import com.alralix.awjk.tools.MyGlobal;

import java.io.IOException;

import org.json.JSONException;

public class IllListActivity extends PublicActivity {
	/**
	 * The launching intent must supply "aType", because onCreate overwrites this default with the
	 * extra and onItemClick calls equals on it.
	 */
	private String aType = "1";//1-第二步 2-第三步

	private GridView gvButton;

	/**
	 * Set by the click handler before ServerConnection(1) starts; that task reads its id both in
	 * doInBackground and in onPostExecute.
	 */
	private Ill ill;
	
	private View listViewFooterView;// 底部加载更多的View
	private Button buttonLoadMoreData;

	private RelativeLayout rlWait;

	/**
	 * Holds the doctor count returned by getDoctorList, written on the background thread and read
	 * in onPostExecute, where it is passed on as the "count" extra.
	 */
	private String count = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ill_list);
		setTitle(getString(R.string.ill_title));

		aType = getIntent().getStringExtra("aType");
		
		gvButton = (GridView)findViewById(R.id.gvButton);
		gvButton.setOnItemClickListener(new MyOnItemClickListener());
		
		rlWait = (RelativeLayout)findViewById(R.id.rlWait);
		
		listViewFooterView = getLayoutInflater().inflate(R.layout.listview_footerview, null);
		buttonLoadMoreData = (Button)listViewFooterView.findViewById(R.id.loadMoreData);
		buttonLoadMoreData.setOnClickListener(this);
		init();
	}

	public void init() {
		new ServerConnection(2).execute();
	}
	
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		/**
		 * Starts true, so any path that throws before isError = false is reported with msg, either
		 * this default text or the caught exception's message.
		 */
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;// 1-点击Gridview获取专家列表 2-获取疾病列表

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			rlWait.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					count = MyGlobal.netService.getDoctorList("3", ill.getId(),
							1, DoctorSearchActivity.fromType);
					break;
				case 2:
					MyGlobal.netService.getIllList(DoctorSearchActivity.fromType);
					break;
				}
				isError = false;
			} catch (IOException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}catch (JSONException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}catch (MyException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}catch (Exception e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}

			// Results travel through the isError, msg and count fields rather than the return
			// value, which is always null.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			rlWait.setVisibility(View.GONE);
			if (isError) {
				Toast.makeText(IllListActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent();
				switch (flag) {
				case 1:
					intent.putExtra("count", count);
					intent.putExtra("key", ill.getId());
					intent.putExtra("type", "3");
					intent.setClass(IllListActivity.this, DoctorListActivity.class);
					startActivity(intent);
					break;
				case 2:
					showData();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
	
	public void showData(){
		gvButton.setAdapter(new OfficeAdapter(this));
	}
	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The grid position indexes MyGlobal.arrayIll directly, so the adapter's item order
			// must match that list; any aType other than "1" or "2" only stores the selection.
			ill = MyGlobal.arrayIll.get(position);
			
			if(aType.equals("1")){
				new ServerConnection(1).execute();
			}else if(aType.equals("2")){
				Intent intent = new Intent();

				intent.putExtra("title", ill.getName());
				intent.putExtra("type", "2");
				intent.putExtra("keyID", ill.getId());

				intent.setClass(IllListActivity.this, QuestionListActivity.class);
				startActivity(intent);
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		}
		super.onClick(v);
	}
}
