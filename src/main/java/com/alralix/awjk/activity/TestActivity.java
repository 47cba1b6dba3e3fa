/*
 * Shows a single button; any click handled here sets result code 12 and finishes before passing
 * the click on to PublicActivity.
 */
package com.alralix.awjk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class TestActivity extends PublicActivity {
	private Button bSpeake;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		bSpeake = (Button) findViewById(R.id.bSpeake);
		bSpeake.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		setResult(12);
		finish();
		super.onClick(v);
	}
}
