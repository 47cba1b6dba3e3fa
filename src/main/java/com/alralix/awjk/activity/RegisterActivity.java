/*
 * Collects sign-up details, checks them on the UI thread, then sends them through
 * MyGlobal.netService.register on a background task. checkRegister trims the fields and keeps the
 * username and password in fields that the task reads during the request and again afterwards,
 * when it returns them to the calling screen in the result intent. The agreement text instead
 * opens WebActivity after pointing the shared MyGlobal.webUrl at MyGlobal.serverUrl.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjk.tools.MyGlobal;

/**
 * 项目名称：awjk
 * 
 */
public class RegisterActivity extends PublicActivity {

	private TextView tvRegister;

	private EditText etUsername;
	private EditText etPassword;
	private EditText etPassword2;
	private EditText etDoctorID;
	private EditText etRealName;

	private CheckBox cbAgree;
	private TextView tvAgree;

	/**
	 * Set by checkRegister and read later by the task, so the request and the result carry the
	 * values that passed the checks even if the fields are edited while it runs.
	 */
	private String currentUsername = "";
	private String currentPassword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setTitle(getString(R.string.r_title));

		init();
	}

	private void init() {
		tvRegister = (TextView) findViewById(R.id.tvRegister);

		etUsername = (EditText) findViewById(R.id.etUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword2 = (EditText) findViewById(R.id.etPassword2);
		etDoctorID = (EditText) findViewById(R.id.etDoctorID);
		etRealName = (EditText) findViewById(R.id.etRealName);

		cbAgree = (CheckBox) findViewById(R.id.cbAgree);
		tvAgree = (TextView) findViewById(R.id.tvAgree);

		// The activity handles both clicks itself; onClick tells them apart by view id.
		tvAgree.setOnClickListener(this);

		tvRegister.setVisibility(View.VISIBLE);
		tvRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.tvAgree:
			MyGlobal.webUrl = MyGlobal.serverUrl;
			intent.putExtra("title", getString(R.string.au_server));
			intent.setClass(this, WebActivity.class);
			startActivity(intent);
			break;
		case R.id.tvRegister:
			checkRegister();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	private void checkRegister() {
		currentUsername = etUsername.getText().toString().trim();
		currentPassword = etPassword.getText().toString().trim();
		String password2 = etPassword2.getText().toString().trim();

		// Checks run in order and stop at the first failure: all three trimmed fields non-empty,
		// then the two passwords equal, then the terms box ticked. Because of the trim, " abc" and
		// "abc " count as a match. The doctor ID and real name are not checked here, so they may
		// be sent empty.
		if (currentUsername == null || currentUsername.length() == 0
				|| currentPassword == null || currentPassword.length() == 0
				|| password2 == null || password2.length() == 0) {
			Toast.makeText(this, "请填写完整注册资料！", Toast.LENGTH_SHORT).show();
		} else {
			if (currentPassword.equals(password2) == false) {
				Toast.makeText(this, "密码输入不一致！", Toast.LENGTH_SHORT).show();
			} else {
				if (cbAgree.isChecked() == false) {
					Toast.makeText(this, "您必须同意服务条款才能注册",
							Toast.LENGTH_SHORT).show();
				} else {
					new ServerConnection(1).execute();
				}
			}
		}

	}

	/**
	 * Runs one request off the UI thread; flag selects it, and only 1 has a case. isError starts
	 * true and is cleared only when the switch ends without an exception, so any failure leaves it
	 * true, with msg holding the exception message for the toast.
	 */
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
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
				case 1:
					// These two are read here rather than in checkRegister, so they take whatever
					// the fields hold when the task runs.
					String doctorID = etDoctorID.getText().toString().trim();
					String realName = etRealName.getText().toString().trim();
					MyGlobal.netService.register(currentUsername,
							currentPassword, doctorID, realName);
					break;

				default:
					break;
				}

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

			if (isError == true) {
				Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG)
						.show();
			} else {
				switch (flag) {
				case 1:
					Toast.makeText(RegisterActivity.this, "注册成功",
							Toast.LENGTH_LONG).show();

					Intent intent = new Intent();
					intent.putExtra("username", currentUsername);
					intent.putExtra("password", currentPassword);
					// The result is set before finish so the caller receives the stored
					// credentials along with LoginActivity.RESULT_CODE_REGISTER.
					RegisterActivity.this.setResult(LoginActivity.RESULT_CODE_REGISTER, intent);
					RegisterActivity.this.finish();
					break;
				default:
					break;
				}

				super.onPostExecute(result);
			}

		}

	}
}
