/*
 * Resets a forgotten password in two steps. The user enters an account name and asks for a check
 * code (task flag 1); on success the account row is hidden and the code row is shown. The code and
 * the new password, typed twice, are then sent (task flag 2), and on success the screen closes.
 * Next1 and the get-code button send the same request, and both restart the 60-second countdown.
 */
package com.alralix.awjk.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alralix.awjk.tools.MyGlobal;

public class FindPasswordActivity extends PublicActivity {
	private EditText etUsername, etCheck, etPassword, etPassword2;
	private Button buttonGetCheck, buttonNext1, buttonNext2;
	/**
	 * Filled on the main thread just before a task starts, then read by that task's background
	 * step.
	 */
	private String p1, p2, username, checkCode;
	private RelativeLayout rlUsername, rlCheck ;
	/**
	 * Only one countdown runs at a time: a new request cancels the previous countdown first.
	 */
	private MyCount mc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		setTitle(getString(R.string.fp_title));

		buttonGetCheck = (Button) findViewById(R.id.buttonGetCheck);
		buttonNext1 = (Button) findViewById(R.id.buttonNext1);
		buttonNext2 = (Button) findViewById(R.id.buttonNext2);
		
		rlUsername = (RelativeLayout) findViewById(R.id.rlUsername);
		rlCheck = (RelativeLayout) findViewById(R.id.rlCheck);

		etUsername = (EditText) findViewById(R.id.etUsername);
		etCheck = (EditText) findViewById(R.id.etCheck);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword2 = (EditText) findViewById(R.id.etPassword2);

		init();
	}

	private void init() {
		buttonGetCheck.setOnClickListener(this);
		buttonNext1.setOnClickListener(this);
		buttonNext2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonNext1:
			toGetCheck();
			break;
			
		case R.id.buttonGetCheck:
			toGetCheck();
			break;

		case R.id.buttonNext2:
			changePassword();
			break;
		}
		super.onClick(v);
	}

	public void toGetCheck() {
		username = etUsername.getText().toString().trim();
		if (username == null || username.length() == 0) {
			Toast.makeText(this, "请输入账号" + username, Toast.LENGTH_SHORT).show();
		} else {
			// The button stays unclickable for the whole 60 000 ms countdown (one tick per 1000
			// ms), even if the request fails. Only MyCount.onFinish enables it again. Next1 can
			// still ask again, and then the countdown starts over.
			buttonGetCheck.setClickable(false);
			if (mc != null) {
				mc.cancel();
			}
			mc = new MyCount(60 * 1000, 1000);
			mc.start();
			new ServerConnection(1).execute();
		}
	}

	public void changePassword() {
		p1 = etPassword.getText().toString().trim();
		p2 = etPassword2.getText().toString().trim();
		checkCode = etCheck.getText().toString().trim();
		// All three fields must be non-empty after trimming and the two passwords must be equal;
		// only then is the request sent, with the code and both passwords.
		if (p1 == null || p1.length() == 0 || p2 == null || p2.length() == 0 || checkCode == null || checkCode.length() == 0) {
			Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
		} else if (!p1.equals(p2)) {
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			new ServerConnection(2).execute();
		}
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			// Shows the wait indicator before every request; onPostExecute hides it whatever the
			// outcome.
			showWait(true);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					// 通过用户名或者手机号，获取验证码
					MyGlobal.netService.getCheckCode(username, "1");
					break;

				case 2:
					// 通过验证码修改密码
					MyGlobal.netService.changePasswordByUsername(checkCode, p1, p2);
					break;
				}
				// Reached only when the service call returns without throwing; otherwise the
				// exception text becomes the toast.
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
				Toast.makeText(FindPasswordActivity.this, msg, Toast.LENGTH_LONG).show();
			} else {
				switch (flag) {
				case 1:
					// Switching rows here means the code field appears only after the server has
					// accepted the account.
					rlUsername.setVisibility(View.GONE);
					rlCheck.setVisibility(View.VISIBLE);
					break;
				case 2:
					Toast.makeText(FindPasswordActivity.this, "修改密码成功", Toast.LENGTH_LONG).show();
					finish();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}

	/* 定义一个倒计时的内部类 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the button and its label after the full 60 seconds, whatever the outcome of
			// the request.
			buttonGetCheck.setClickable(true);
			buttonGetCheck.setText(R.string.fp_get_check);
		}

		@Override
		public void onTick(long millisUntilFinished) {		
			// Shows the whole seconds left, rounded down: 59 500 ms left shows as 请等待(59)....
			buttonGetCheck.setText("请等待(" + 
			millisUntilFinished/1000+ ")...");
		}
	}
}
