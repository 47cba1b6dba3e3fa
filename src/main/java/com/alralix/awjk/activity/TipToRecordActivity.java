/*
 * Tip screen whose button optionally stores a do-not-show flag, then opens WebActivity on the
 * account page and closes itself.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.tools.MyUtil;

public class TipToRecordActivity extends PublicActivity {
	private Button bToRecord;
	private CheckBox cbNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tip_to_record);
		bToRecord = (Button) findViewById(R.id.bToRecord);
		cbNo = (CheckBox) findViewById(R.id.cbNo);
		init();
	}

	private void init() {
		bToRecord.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bToRecord:
			toRecord();
			break;

		default:
			break;
		}
		super.onClick(v);
	}
	
	private void toRecord(){
		if (cbNo.isChecked()) {
			// The value "1" is saved under tipToRecord only when the box is ticked; leaving it
			// unticked keeps any earlier value as it was.
			MyUtil.save(this, "tipToRecord", "1");
		}
		Intent intent = new Intent();
		// The page address goes through the shared MyGlobal.webUrl, set before the start; the
		// intent carries only the visibility flag and the title.
		MyGlobal.webUrl=MyGlobal.myUrl+MyGlobal.session;
		intent.putExtra("visibility", View.GONE);//界面的按钮是否显示
		intent.putExtra("title", getString(R.string.m_account));
		intent.setClass(this, WebActivity.class);
		startActivity(intent);
		finish();
		
	}
	
	
}
