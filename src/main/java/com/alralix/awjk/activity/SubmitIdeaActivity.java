/*
 * Feedback screen built on the picture submission screen: it shows an email field, changes the
 * description hint, and sends the trimmed description with the email through
 * MyGlobal.netService.subIdea on a background task. The wait indicator covers the request. On
 * success a toast shows and the screen closes; on failure the exception's message is shown.
 */
package com.alralix.awjk.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alralix.awjk.exception.MyException;
import com.alralix.awjk.tools.MyGlobal;

import java.io.IOException;

import org.json.JSONException;

//我有意见
public class SubmitIdeaActivity extends SubmitActivity {
	public LinearLayout llEmail;
	public EditText etEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.si_title));
		llEmail = (LinearLayout) findViewById(R.id.llEmail);
		etEmail = (EditText) findViewById(R.id.etEmail);
		init();
	}

	private void init() {
		//设置邮箱显示
		llEmail.setVisibility(View.VISIBLE);
		etDes.setHint(R.string.si_et_hint);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// After sending, super.onClick still runs the parent's picture handling for the same view.
		case R.id.buttonSendQ:
			toSendQ();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	// 提交意见
	public String content; // 提交的内容

	private void toSendQ() {
		content = etDes.getText().toString().trim();
		// Whitespace-only text trims to length 0 and is refused without a request.
		if (content == null || content.length() == 0) {
			Toast.makeText(this, "请填内容", Toast.LENGTH_LONG).show();
		} else {
			new ServerConnection(1).execute();
		}
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		/**
		 * isError starts true and is cleared only when the switch finishes without throwing, so
		 * any exception leaves it set, with msg taken from that exception.
		 */
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			showWait(true);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:// 提交意见
					MyGlobal.netService.subIdea(content,etEmail.getText().toString());
					break;
				default:
					break;
				}
				isError = false;
			} catch (IOException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			} catch (JSONException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			} catch (MyException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			} catch (Exception e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// The indicator is hidden before either outcome is reported.
			showWait(false);
			if (isError) {
				Toast.makeText(SubmitIdeaActivity.this, msg, Toast.LENGTH_LONG)
						.show();
			} else {
				switch (flag) {
				case 1:// 提交意见成功
					Toast.makeText(SubmitIdeaActivity.this, "提交成功",Toast.LENGTH_LONG).show();
					finish();
					break;
				default:
					break;
				}
				super.onPostExecute(result);
			}
		}
	}

}
