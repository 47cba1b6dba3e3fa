/*
 * Binds or unbinds an external account, passed in as the OtherUser extra "ou", against a username
 * and password. The bind button sends the entered credentials, while the unbind text and the back
 * key send the same request with null credentials. Both paths run ServerConnection, which calls
 * otherUserBind and then getMenber in the background. On success, bindBack stores ou's uid and
 * closes the screen; on failure, a toast shows the error.
 */
package com.alralix.awjk.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjk.entity.OtherUser;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.tools.MyUtil;

public class OtherUserBindActivity extends PublicActivity {
	private EditText etUsername,etPassword;
	private TextView tvUnBind;
	private Button buttonBind;
	private OtherUser ou;
	private String username,password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_user_bind);
		setTitle(getString(R.string.oub_title));
		
		etUsername=(EditText) findViewById(R.id.etUsername);
		etPassword=(EditText) findViewById(R.id.etPassword);
		buttonBind=(Button) findViewById(R.id.buttonBind);
		tvUnBind=(TextView) findViewById(R.id.tvPublic);
		
		init();
	}
	private void init() {
		ou=(OtherUser) getIntent().getSerializableExtra("ou");
		if(ou==null)
			finish();
		// The inherited back button is hidden, so leaving goes through the unbind text or the back
		// key, and both of them send a request first.
		buttonBack.setVisibility(View.INVISIBLE);
		tvUnBind.setText(R.string.oub_unbind);
		tvUnBind.setVisibility(View.VISIBLE);
		buttonBind.setOnClickListener(this);
		tvUnBind.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.buttonBind:
				toBind();
				break;
			case R.id.tvPublic:
				unBind();
				break;
		}
		super.onClick(v);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retButton;
		// The back key is consumed: it triggers unbind and returns true, so the default finish
		// does not run, and the activity closes only after the request succeeds.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			unBind();
			retButton=true;
		}else
			retButton=super.onKeyDown(keyCode, event);
		return retButton;
	}
	private void toBind() {
		username=etUsername.getText().toString().trim();
		password=etPassword.getText().toString().trim();
		// Both fields are trimmed first, so input made only of spaces counts as empty and no
		// request is sent.
		if(username==null||username.length()==0||password==null||password.length()==0)
			Toast.makeText(this, "请填写完整", Toast.LENGTH_LONG).show();
		else
			new ServerConnection(1).execute();
	}
	private void unBind() {
		// Unbinding reuses the bind request with null username and password.
		username=null;
		password=null;
		new ServerConnection(1).execute();
	}
	private void bindBack() {
		// Runs only on success: stores ou's uid under the key uid with MyUtil.save, then closes.
		MyUtil.save(this, "uid", ou.getUid());
		finish();
	}
	
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		
		private boolean isError=true;
		private String msg="未知错误";
		private int flag=1;
		public ServerConnection(int flag){
			this.flag=flag;
		}
		@Override
		protected void onPreExecute() {
			showWait(true);
			super.onPreExecute();
		}
		
		@Override
		protected String[] doInBackground(Void... params) {
			try{
				switch(flag){
				case 1:
					// The bind and the member refresh run in sequence; if either throws, the toast
					// shows the exception message and the activity stays open.
					MyGlobal.netService.otherUserBind(ou, username, password,OtherUserBindActivity.this);
					MyGlobal.netService.getMenber();
					break;
				}
				isError=false;
			}catch(Exception e){
				isError=true;
				msg=e.getMessage();
				e.printStackTrace();
			}
			return null;
		}
			
		@Override
		protected void onPostExecute(String[] result) {
			showWait(false);
			if(isError)
				Toast.makeText(OtherUserBindActivity.this, msg, Toast.LENGTH_LONG).show();
			else{
				switch(flag){
				case 1:
					bindBack();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
