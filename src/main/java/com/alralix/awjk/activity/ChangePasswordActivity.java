/*
 * Changes the user's password. The header's left text view is relabelled and used as the submit
 * button. toChangePassword requires all three fields to be filled and both new entries to match,
 * stores the values in fields, then runs a ServerConnection with flag 1. That task calls
 * MyGlobal.netService.changePassword on a worker thread, with the wait indicator shown around it.
 * On success, the saved username and password are blanked, a toast confirms and the screen closes;
 * on failure, the exception's message is toasted.
 */
package com.alralix.awjk.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjk.exception.MyException;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.tools.MyUtil;

import java.io.IOException;

import org.json.JSONException;

public class ChangePasswordActivity extends PublicActivity {

	private TextView tvHeaderLeft;
	private EditText etOldPassword;
	private EditText etNewPassword1;
	private EditText etNewPassword2;

	private String oldPassword = "";
	private String newPassword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		setTitle(getString(R.string.cp_title));

		// The shared header's tvLogout view is reused as the submit control, with this activity as
		// its click listener.
		tvHeaderLeft = (TextView) this.findViewById(R.id.tvLogout);
		tvHeaderLeft.setVisibility(View.VISIBLE);
		tvHeaderLeft.setOnClickListener(this);

		etOldPassword = (EditText) this.findViewById(R.id.etOldPassword);
		etNewPassword1 = (EditText) this.findViewById(R.id.etNewPassword1);
		etNewPassword2 = (EditText) this.findViewById(R.id.etNewPassword2);

		init();
	}

	private void init() {
		tvHeaderLeft.setText(getString(R.string.cp_changge));
	}

	/**
	 * The submit id is handled first, then every click still goes to PublicActivity so its own
	 * handling runs.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvLogout:
			toChangePassword();
			break;
		}
		super.onClick(v);
	}

	private void toChangePassword() {
		String oldP = etOldPassword.getText().toString();
		String p1 = etNewPassword1.getText().toString();
		String p2 = etNewPassword2.getText().toString();
		// The emptiness check comes first, so the mismatch check only sees three non-empty values.
		if (oldP == null || oldP.length() == 0 || p1 == null || p1.length() == 0 || p2 == null || p2.length() == 0) {
			Toast.makeText(ChangePasswordActivity.this, "请填写完整！", Toast.LENGTH_SHORT).show();
		} else if (!p1.equals(p2)) {
			Toast.makeText(ChangePasswordActivity.this, "两次密码不一致！", Toast.LENGTH_SHORT).show();
		} else {
			// Kept in fields because doInBackground reads them on the worker thread instead of
			// taking parameters.
			oldPassword = oldP;
			newPassword = p1;
			new ServerConnection(1).execute();
		}
	}

	/**
	 * flag picks the request; any value other than 1 sends nothing and ends with only the wait
	 * indicator hidden.
	 */
	class ServerConnection extends AsyncTask<Void, Void, String[]> {

		private int flag;// 1.更改密码
		/**
		 * Becomes false only when the request returns without throwing; every catch sets it back
		 * to true and replaces msg with the exception's message.
		 */
		private boolean isError = true;
		private String msg = "未知错误";

		public ServerConnection(int flag) {
			super();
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
					MyGlobal.netService.changePassword(oldPassword, newPassword);
					break;
				default:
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
			// The return value carries nothing; the outcome reaches onPostExecute through isError
			// and msg.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			showWait(false);
			if (isError) {
				Toast.makeText(ChangePasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
			} else {
				switch (flag) {
				case 1:
					// Blanks the stored username and password so the old credentials are not
					// reused after the change.
					MyUtil.save(ChangePasswordActivity.this, "username", "");
					MyUtil.save(ChangePasswordActivity.this, "password", "");
					Toast.makeText(ChangePasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
					finish();
					break;
				default:
				}
				super.onPostExecute(result);
			}
		}
	}

}
