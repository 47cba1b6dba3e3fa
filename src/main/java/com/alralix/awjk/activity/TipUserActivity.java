/*
 * Tip screen whose button opens MyTabActivity and then closes itself.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class TipUserActivity extends PublicActivity {
	private Button bToUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tip_user);
		bToUser = (Button) findViewById(R.id.bToUser);
		init();
	}

	private void init() {
		bToUser.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bToUser:
			toUser();
			break;

		default:
			break;
		}
		super.onClick(v);
	}
	
	private void toUser(){
		// When MyTabActivity.isRun is true, no new one is started; this screen closes either way.
		if (!MyTabActivity.isRun){
			Intent intent = new Intent();
			intent.setClass(this, MyTabActivity.class);
			startActivity(intent);
		}
		finish();
	}
	
	
}
