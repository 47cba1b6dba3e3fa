/*
 * Adds a header text link to the web screen. Clicking it loads MyGlobal.tipUrl with the session
 * appended.
 */
package com.alralix.awjk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alralix.awjk.tools.MyGlobal;

public class WebTipActivity extends WebActivity {

	public TextView tvPublic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvPublic = (TextView) findViewById(R.id.tvPublic);
		tvPublic.setText(R.string.tip_more);
		tvPublic.setVisibility(View.VISIBLE);
		tvPublic.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvPublic:
			String url = MyGlobal.tipUrl + MyGlobal.session;
			connection(url);
			break;

		default:
			break;
		}
		// Every click, including tvPublic, still goes on to WebActivity.onClick for its back
		// handling and default handling.
		super.onClick(v);
	}

}
