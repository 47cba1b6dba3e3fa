/*
 * Pop-up telling the user that a family member measured their blood pressure, built from the
 * "name", "type" and "userid" extras; OK opens that member's upload page in WebActivity and Cancel
 * just closes.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjk.tools.MyGlobal;

public class HightTipActivity extends PublicActivity {

	/**
	 * True only while this screen is between onStart and onStop, so other code can check whether
	 * it is showing.
	 */
	public static boolean isRun = false;

	private TextView tvTip;

	private Button buttonOk;
	private Button buttonCancel;

	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hight_tip);

		tvTip = (TextView) findViewById(R.id.tvTip);

		buttonOk = (Button) findViewById(R.id.buttonOk);

		buttonCancel = (Button) findViewById(R.id.buttonCancel);

		init();
	}

	private void init() {
		buttonOk.setOnClickListener(this);

		buttonCancel.setOnClickListener(this);

		Intent inIntent = getIntent();
		userid = inIntent.getStringExtra("userid");
		String name = inIntent.getStringExtra("name");
		String type = inIntent.getStringExtra("type");
		// All three extras must be present and non-empty; otherwise an error toast is shown and
		// the screen closes.
		if (name == null || name.length() == 0 || type == null
				|| type.length() == 0 || userid == null || userid.length() == 0) {
			Toast.makeText(this, "血压测量推送BUG", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		String tip = "您的家庭成员" + name + "测量了血压，家庭自测血压";
		// Type "1", "2" or "3" appends the matching string resource; any other value leaves the
		// sentence without a suffix.
		if (type.equals("1")) {
			tip += getString(R.string.htip_tip1);
		} else if (type.equals("2")) {
			tip += getString(R.string.htip_tip2);
		} else if (type.equals("3")) {
			tip += getString(R.string.htip_tip3);
		}
		tvTip.setText(tip);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonOk:
			Intent toIntent = new Intent();
			toIntent.putExtra("title", "健康数据上传");
			// For example, userid "7" gives pressUrl + session + "/selectUser/7"; the URL is
			// handed over through MyGlobal.webUrl, not the intent.
			MyGlobal.webUrl = MyGlobal.pressUrl + MyGlobal.session
					+ "/selectUser/" + userid;
			toIntent.setClass(HightTipActivity.this, WebActivity.class);
			startActivity(toIntent);
			finish();
			break;
		case R.id.buttonCancel:
			finish();
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onStart() {
		isRun = true;
		super.onStart();
	}

	@Override
	public void onStop() {
		isRun = false;
		super.onStop();
	}
}
