/*
 * Shows the title and message from the starting Intent's "title" and "content" extras, with OK and
 * Cancel buttons. OK finishes with result code 10. Cancel and Back finish without setting a
 * result, so the caller sees the default RESULT_CANCELED.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 类名：PublicDialogActivity 描述：公共提示框，确定返回RESULT_DIALOG_OK，取消直接返回
 */
public class PublicDialogActivity extends PublicActivity {
	/**
	 * Not visible outside this class, so callers checking the result in onActivityResult must
	 * match the value 10 itself.
	 */
	private static final int RESULT_DIALOG_OK = 10;

	private TextView tvDialogTitle, tvDialogContent;
	private Button buttonDialogOk, buttonDialogCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_dialog);

		tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
		tvDialogContent = (TextView) findViewById(R.id.tvDialogContent);
		buttonDialogOk = (Button) findViewById(R.id.buttonDialogOk);
		buttonDialogCancel = (Button) findViewById(R.id.buttonDialogCancel);
		// Both buttons route to this activity's onClick, which tells them apart by view ID.
		buttonDialogOk.setOnClickListener(this);
		buttonDialogCancel.setOnClickListener(this);

		Intent intent = getIntent();
		tvDialogTitle.setText(intent.getStringExtra("title"));
		tvDialogContent.setText(intent.getStringExtra("content"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonDialogOk:
			setResult(RESULT_DIALOG_OK);
			finish();
			break;
		case R.id.buttonDialogCancel:
			finish();
			break;
		}
		// super.onClick runs for every click, after this screen's own handling.
		super.onClick(v);
	}
}
