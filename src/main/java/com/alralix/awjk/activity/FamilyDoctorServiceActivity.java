/*
 * Shows a fixed list of five family-doctor services, each an icon with its text, and a button that
 * opens FamilyDoctorListActivity. onCreate binds the views, then init fills the list and only
 * after that narrows the ListView to its widest row.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class FamilyDoctorServiceActivity extends PublicActivity {
	private Button bIn;
	private ListView lvService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_doctor_service);
		setTitle(getString(R.string.fds_title));

		// 初始化控件
		bIn = (Button) findViewById(R.id.bIn);
		lvService = (ListView) findViewById(R.id.lvService);
		init();
	}

	private void init() {
		initListView();
		bIn.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void initListView() {
		// Each row is a map whose "iv" key holds a drawable id and "tv" the service text; the five
		// rows appear on screen in this order.
		ArrayList<HashMap<String, Object>> myOper = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> oper = new HashMap<String, Object>();
		oper.put("iv", R.drawable.fd1);
		oper.put("tv", getString(R.string.fds_service1));
		myOper.add(oper);
		HashMap<String, Object> oper1 = new HashMap<String, Object>();
		oper1.put("iv", R.drawable.fd2);
		oper1.put("tv", getString(R.string.fds_service2));
		myOper.add(oper1);
		HashMap<String, Object> oper2 = new HashMap<String, Object>();
		oper2.put("iv", R.drawable.fd3);
		oper2.put("tv", getString(R.string.fds_service3));
		myOper.add(oper2);
		HashMap<String, Object> oper3 = new HashMap<String, Object>();
		oper3.put("iv", R.drawable.fd4);
		oper3.put("tv", getString(R.string.fds_service4));
		myOper.add(oper3);
		HashMap<String, Object> oper4 = new HashMap<String, Object>();
		oper4.put("iv", R.drawable.fd5);
		oper4.put("tv", getString(R.string.fds_service5));
		myOper.add(oper4);
		// The key array and the id array pair up by position: "iv" goes to ivPic and "tv" goes to
		// tvContent.
		SimpleAdapter sa = new SimpleAdapter(this, myOper, R.layout.lv_fd_service, new String[] { "iv", "tv" }, new int[] { R.id.ivPic, R.id.tvContent });
		lvService.setAdapter(sa);
		setListViewWidth(lvService);
	}

	/**
	 * 计算listview宽度
	 */
	public void setListViewWidth(ListView listView) {
		// Needs the adapter to be set already, which is why initListView calls it after
		// setAdapter; with no adapter the width is left unchanged.
		ListAdapter listAdapter = listView.getAdapter(); 
		if (listAdapter == null) { 
			// pre-condition 
			return; 
		}
		int width = 0; 
		for (int i = 0; i < listAdapter.getCount(); i++) { 
			View listItem = listAdapter.getView(i, null, listView); 
			// measure(0, 0) passes unspecified specs, so each freshly inflated row reports its
			// natural width.
			listItem.measure(0, 0); 
			int w = listItem.getMeasuredWidth();
			if(w>width){
				width = w;
			}
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams(); 
		// The new width is the widest row plus 50 pixels: rows of 200, 340 and 280 give 390, and
		// an empty list gives 50.
		params.width = width + 50;
		listView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bIn:
			Intent intent = new Intent();
			intent.setClass(this, FamilyDoctorListActivity.class);
			startActivity(intent);
			break;
		}
		// Every click also reaches PublicActivity.onClick, including clicks on bIn.
		super.onClick(v);
	}
}
