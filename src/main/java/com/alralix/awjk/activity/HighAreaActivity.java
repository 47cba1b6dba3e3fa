/*
 * Shows a fixed six-row menu about H-type hypertension. The first four rows open web pages in
 * WebActivity. The last two fetch a doctor count in the background and then open
 * DoctorListActivity with the same query. The page URL goes through the shared MyGlobal.webUrl
 * field, and the title goes through an intent extra.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

public class HighAreaActivity extends PublicActivity {

	public MyListView lvHA;//ListView

	/**
	 * Total as returned by getDoctorList; overwritten by each ServerConnection run before being
	 * passed to the list screen.
	 */
	private String count = "0";//总记录数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_high_area);

		setTitle(getString(R.string.ha_title));
		// Shared static value: HospitalListActivity passes DoctorSearchActivity.fromType as the
		// last argument of getDoctorList, so entering this screen sets the value used there later.
		DoctorSearchActivity.fromType = 1;// 专家列表的刷新和更多按医生查询

		lvHA = (MyListView) findViewById(R.id.lvHA);

		lvHA.setOnItemClickListener(new MyOnItemClickListener());

		init();
	}

	private void init() {
		initLvData();
	}
	
	/**
	 * Each row is a map holding an image resource under "iv" and a string under "tv", which
	 * SimpleAdapter binds to ivPic and tvContent in listview_content_oper. The order of rows here
	 * decides which click case each row reaches.
	 */
	private void initLvData(){
        ArrayList<HashMap<String, Object>> opers = new ArrayList<HashMap<String, Object>>();
        //什么是H型高血压
        HashMap<String, Object> oper = new HashMap<String, Object>();
        oper.put("iv", R.drawable.h_what);
        oper.put("tv", getString(R.string.ha_what));
        opers.add(oper);
        
        //H型高血压的危害
        HashMap<String, Object> oper1 = new HashMap<String, Object>();
        oper1.put("iv", R.drawable.h_hurt);
        oper1.put("tv", getString(R.string.ha_hurt));
        opers.add(oper1);
        
        //如何检测H型高血压
        HashMap<String, Object> oper2 = new HashMap<String, Object>();
        oper2.put("iv", R.drawable.ha_check);
        oper2.put("tv", getString(R.string.ha_check));
        opers.add(oper2);
        
        //H型高血压的治疗
        HashMap<String, Object> oper3 = new HashMap<String, Object>();
        oper3.put("iv", R.drawable.h_cure);
        oper3.put("tv", getString(R.string.ha_cure));
        opers.add(oper3);
        
        //专家团队
        HashMap<String, Object> oper4 = new HashMap<String, Object>();
        oper4.put("iv", R.drawable.h_expert);
        oper4.put("tv", getString(R.string.ha_expert));
        opers.add(oper4);
        
        //专家列表
        HashMap<String, Object> oper5 = new HashMap<String, Object>();
        oper5.put("iv", R.drawable.h_c);
        oper5.put("tv", getString(R.string.ha_s_doctor));
        opers.add(oper5);

        SimpleAdapter saOper = new SimpleAdapter(this,
                opers,//需要绑定的数据
                R.layout.listview_content_oper,//每一行的布局		
                new String[] { "iv", "tv" },//动态数组中的数据源的键对应到定义布局的View中
                new int[] {R.id.ivPic, R.id.tvContent });		

        lvHA.setAdapter(saOper);
	}

	/**条目的监听*/
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent toIntent = new Intent();

			// Only positions 1 to 6 are handled, matching the six rows built in initLvData; any
			// other position does nothing.
			switch (arg2) {
			case 1:// 什么是H型高血压
				MyGlobal.webUrl = MyGlobal.hWhatUrl;
				toIntent.putExtra("title", "什么是H型高血压");
				toIntent.setClass(HighAreaActivity.this, WebActivity.class);
				startActivity(toIntent);
				break;
			case 2:// H型高血压的危害
				
				MyGlobal.webUrl = MyGlobal.hHurtUrl;
				toIntent.putExtra("title", "H型高血压的危害");
				toIntent.setClass(HighAreaActivity.this, WebActivity.class);
				startActivity(toIntent);
				break;
			case 3:// 如何检测H型高血压
				
				MyGlobal.webUrl = MyGlobal.hCheckUrl;
				toIntent.putExtra("title", "如何检测H型高血压");
				toIntent.setClass(HighAreaActivity.this, WebActivity.class);
				startActivity(toIntent);
				break;
			case 4:// H型高血压的治疗
				
				MyGlobal.webUrl = MyGlobal.hCureUrl;
				toIntent.putExtra("title", "H型高血压的治疗");
				toIntent.setClass(HighAreaActivity.this, WebActivity.class);
				startActivity(toIntent);
				break;
			case 5://"专家团队"
				// The two expert rows do not navigate directly: they fetch the count first and
				// open the list only if the fetch succeeds.
				new ServerConnection(1).execute();
				break;
			case 6:// "高血压专家"
				new ServerConnection(2).execute();
				break;
			}

		}

	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {

		/** 1：专家团队 2：高血压专家 */
		private int flag = 1;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		private boolean isError = true;
		private String msg = "未知错误";

		@Override
		protected void onPreExecute() {

			showWait(true);

			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... arg0) {

			try {
				switch (flag) {
				case 1:// "专家团队"
					// Both queries use type "3" and page 1, with key "9" for the team or "Hgxy"
					// for hypertension experts; the same key and type are forwarded to
					// DoctorListActivity with the count.
					count = MyGlobal.netService.getDoctorList("3", "9", 1, 1);
					break;
				case 2:// "高血压专家"
					count = MyGlobal.netService.getDoctorList("3", "Hgxy", 1, 1);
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
			if (isError) {
				Toast.makeText(HighAreaActivity.this, msg, Toast.LENGTH_LONG)
						.show();
				// A failed team fetch closes this menu screen, while a failed expert fetch leaves
				// it open.
				if (flag == 1) {
					finish();
				}
			} else {
				Intent toIntent = new Intent();
				switch (flag) {
				case 1:// 专家团队
					toIntent.putExtra("key", "9");
					toIntent.putExtra("type", "3");
					toIntent.putExtra("count", count);
					toIntent.setClass(HighAreaActivity.this,
							DoctorListActivity.class);
					startActivity(toIntent);
					break;
				case 2:// 高血压专家
					toIntent.putExtra("key", "Hgxy");
					toIntent.putExtra("type", "3");
					toIntent.putExtra("count", count);
					toIntent.setClass(HighAreaActivity.this,
							DoctorListActivity.class);
					startActivity(toIntent);
					break;
				}
				super.onPostExecute(result);
			}
		}

	}

}
