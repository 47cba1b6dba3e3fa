/*
 * Shows a fixed list of settings entries and reacts to taps on them. initLvData builds one map per
 * row, holding an operType code and the label under "tv". The click listener reads the code back
 * from the same list by position. It then opens the password screen, or opens WebActivity for
 * help, service terms or the declaration after pointing the shared MyGlobal.webUrl at the matching
 * page.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.tools.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 项目名称：awjk
 * 
 */
public class SetActivity extends PublicActivity {

	private ListView lvOper;
	private SimpleAdapter saOper;
	private ArrayList<HashMap<String, Object>> myOper = new ArrayList<HashMap<String, Object>>();

	/**
	 * Row codes stored in each entry's operType; the click listener switches on them, so the
	 * values must stay distinct.
	 */
	public static final int OPER_CHANGE_P = 11;
	public static final int OPER_CLEAR_C = 12;
	public static final int OPER_HELP = 13;
	public static final int OPER_SERVICE = 14;
	public static final int OPER_DECLARE = 15;
	public static final int OPER_VERSION = 16;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		setTitle(getString(R.string.set_title));

		lvOper = (ListView) findViewById(R.id.lvOper);
		lvOper.setOnItemClickListener(new LvOperListener());

		init();
	}

	private void init() {

		initLvData();

	}

	/**
	 * Rows appear in the order they are added, and the click position indexes that same order, so
	 * adding or moving an entry changes which row maps to which code.
	 */
	private void initLvData() {

		// change password
		HashMap<String, Object> oper = new HashMap<String, Object>();
		oper.put("operType", OPER_CHANGE_P);
		oper.put("tv", getString(R.string.set_change_pass));
		myOper.add(oper);

		// help
		oper = new HashMap<String, Object>();
		oper.put("operType", OPER_HELP);
		oper.put("tv", getString(R.string.set_help));
		myOper.add(oper);

		// service terms
		oper = new HashMap<String, Object>();
		oper.put("operType", OPER_SERVICE);
		oper.put("tv", getString(R.string.set_service));
		myOper.add(oper);

		// declaration
		oper = new HashMap<String, Object>();
		oper.put("operType", OPER_DECLARE);
		oper.put("tv", getString(R.string.set_dec));
		myOper.add(oper);

		// version
		oper = new HashMap<String, Object>();
		oper.put("operType", OPER_VERSION);
		// The version label is the resource text followed by MyUtil.getVersion, built once when
		// the list is filled.
		oper.put("tv", new StringBuilder(getString(R.string.set_version))
				.append(MyUtil.getVersion(this)).toString());
		myOper.add(oper);

		saOper = new SimpleAdapter(this, myOper,
				R.layout.listview_content_my, new String[] { "iv", "tv" },
				new int[] { R.id.ivPic, R.id.tvContent });
		lvOper.setAdapter(saOper);
	}

	class LvOperListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			// The code was stored as an autoboxed int, so it comes back as an Integer; arg2 is the
			// row position and indexes myOper directly.
			int operType = (Integer) myOper.get(arg2).get("operType");

			Intent intent = new Intent();
			switch (operType) {
			case OPER_CHANGE_P:
				intent.setClass(SetActivity.this, ChangePasswordActivity.class);
				startActivity(intent);
				break;
			case OPER_CLEAR_C:
				break;
			case OPER_HELP:
				MyGlobal.webUrl = MyGlobal.helpUrl;
				intent.putExtra("title", getString(R.string.au_help));
				intent.setClass(SetActivity.this, WebActivity.class);
				startActivity(intent);
				break;
			case OPER_DECLARE:
				MyGlobal.webUrl = MyGlobal.decUrl;
				intent.putExtra("title", getString(R.string.au_dec));
				intent.setClass(SetActivity.this, WebActivity.class);
				startActivity(intent);
				break;
			case OPER_SERVICE:
				MyGlobal.webUrl = MyGlobal.serverUrl;
				intent.putExtra("title", getString(R.string.au_server));
				intent.setClass(SetActivity.this, WebActivity.class);
				startActivity(intent);
				break;
			case OPER_VERSION:
				break;
			}
		}

	}
}
