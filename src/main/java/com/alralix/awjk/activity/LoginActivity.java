/*
 * Signs the user in either with a username and password or through ShareSDK's QQ, WeChat or Sina
 * Weibo platforms. For a password login, loginDo or a registration result fills username and
 * password and runs ServerConnection(1), which logs in and loads the member; loginBack then saves
 * or clears the credentials, copies the VoIP account into CCPHelper and routes to the waiting
 * activity. For a third-party login, a grid tap sets currentType, otherLogin asks the platform for
 * the user, and the listener posts a Message to handleMessage, which stores the OtherUser and runs
 * ServerConnection(2). otherLoginBack then opens the binding screen or saves the uid. isChange
 * tells whether the password field holds typed text or the stored hash.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alralix.awjk.entity.OtherUser;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.tools.MyUtil;
import com.alralix.awjk.video.CCPHelper;
import com.mob.tools.utils.UIHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 登录页面
 * 
 */
public class LoginActivity extends PublicActivity implements Handler.Callback {
	public static final int RESULT_CODE_REGISTER = 21;

	public static final int OTHER_LOGIN_QQ = 1;
	public static final int OTHER_LOGIN_WX = 2;
	public static final int OTHER_LOGIN_SINA = 3;

	private Button buttonOtherLogin;
	private Button buttonLogin;
	private TextView tvToRegister;
	private EditText etUsername;
	private EditText etPassword;
	private TextView tvFindMyP;
	private CheckBox cbUsername;

	// 第三方登录
	private Button buttonCancel;
	private RelativeLayout rlOtherLogin;
	private GridView gridView;

	private String username;
	private String password;

	/**
	 * One row per third-party platform; "iv" feeds the grid image and "type" is read back by row
	 * position when an item is tapped.
	 */
	private ArrayList<HashMap<String, Object>> myOper = new ArrayList<HashMap<String, Object>>();

	/**
	 * False means the password field still shows the saved value, so ServerConnection(1) reuses
	 * the stored password as it is; true means new text that must be hashed first.
	 */
	private boolean isChange = false;

	private String uidFlag;
	private OtherUser ou = new OtherUser();

	/**
	 * Defaults to QQ and is overwritten on every grid tap before otherLogin reads it; it is also
	 * stored as the OtherUser type.
	 */
	private int currentType = OTHER_LOGIN_QQ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitle(getString(R.string.l_login));

		rlOtherLogin = (RelativeLayout) findViewById(R.id.rlOtherLogin);
		buttonCancel = (Button) findViewById(R.id.buttonCancel);
		gridView = (GridView) findViewById(R.id.gridView);

		tvToRegister = (TextView) findViewById(R.id.tvToRegister);
		tvToRegister.setOnClickListener(this);

		tvFindMyP = (TextView) findViewById(R.id.tvFindMyP);
		tvFindMyP.setOnClickListener(this);

		etUsername = (EditText) findViewById(R.id.etUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);

		buttonLogin = (Button) findViewById(R.id.buttonLogin);
		buttonLogin.setOnClickListener(this);

		buttonOtherLogin = (Button) findViewById(R.id.buttonOtherLogin);
		buttonOtherLogin.setOnClickListener(this);

		cbUsername = (CheckBox) findViewById(R.id.cbUsername);
		
		init();
	}

	public void init() {
		// 初始化接口
		ShareSDK.initSDK(this);
		String username = MyUtil.getValue(this, "username");
		String password = MyUtil.getValue(this, "password");
		// Saved credentials are restored only if both are non-empty, so the empty strings written
		// by loginBack when the box is unchecked leave the fields blank.
		if (username != null && username.length() > 0 && password != null
				&& password.length() > 0) {
			etUsername.setText(username);
			etPassword.setText(password);
			cbUsername.setChecked(true);
		}
		// The watcher is attached only after the saved password has been set, so restoring it does
		// not flip isChange; any later edit does.
		etPassword.addTextChangedListener(new MyTextWatcher());// 密码监听事件

		buttonCancel.setOnClickListener(this);

		initGvData();// 初始化第三方登录gv的数据

		gridView.setOnItemClickListener(new MyOnItemClickListener());
	}

	/**
	 * 第三方登录adapter的数据
	 */
	private void initGvData() {
		myOper = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> ho;

		ho = new HashMap<String, Object>();
		ho.put("iv", R.drawable.logo_qq);
		ho.put("type", OTHER_LOGIN_QQ);
		myOper.add(ho);

		ho = new HashMap<String, Object>();
		ho.put("iv", R.drawable.logo_wechat);
		ho.put("type", OTHER_LOGIN_WX);
		myOper.add(ho);

		ho = new HashMap<String, Object>();
		ho.put("iv", R.drawable.logo_sinaweibo);
		ho.put("type", OTHER_LOGIN_SINA);
		myOper.add(ho);

		SimpleAdapter adapter = new SimpleAdapter(this, myOper,
				R.layout.gv_other_login, new String[] { "iv" },
				new int[] { R.id.iv });
		gridView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Created up front and used only by the register and find-password branches.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.buttonCancel:
			rlOtherLogin.setVisibility(View.GONE);
			break;
		case R.id.buttonLogin:
			loginDo();
			break;
		case R.id.tvToRegister:
			intent.setClass(this, RegisterActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.tvFindMyP:
			intent.setClass(this, FindPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.buttonOtherLogin:
			rlOtherLogin.setVisibility(View.VISIBLE);
			break;
		case R.id.buttonBack:
			back();
			break;
		}
		super.onClick(v);
	}

	private void otherLogin() {
		Platform pf = null;
		switch (currentType) {
		case OTHER_LOGIN_QQ:
			pf = ShareSDK.getPlatform(this, QQ.NAME);
			break;
		case OTHER_LOGIN_WX:
			pf = ShareSDK.getPlatform(this, Wechat.NAME);
			// WeChat login is refused when its client is not installed, and the wait overlay shown
			// by the grid tap is cleared before returning.
			if (!pf.isClientValid()) {
				Toast.makeText(LoginActivity.this, "没有安装微信客户端",
						Toast.LENGTH_SHORT).show();
				showWait(false);
				return;
			}
			break;
		case OTHER_LOGIN_SINA:
			pf = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			break;
		}

		if (pf == null) {
			showWait(false);
			Toast.makeText(this, "未知第三方登录", Toast.LENGTH_SHORT).show();
		} else {
			pf.SSOSetting(false);
			pf.setPlatformActionListener(new MyPlatformActionListener());
			// The request completes asynchronously; the outcome arrives in
			// MyPlatformActionListener, not here.
			pf.showUser(null);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Success from the platform listener: the OtherUser is kept in the ou field and sent to
		// the server as a uid login.
		case 1: {
			ou = (OtherUser) msg.obj;

			new ServerConnection(2).execute();

		}
			break;
		case 2: {
			showWait(false);
			String ret = (String) msg.obj;
			Toast.makeText(this, "登录错误：" + ret, Toast.LENGTH_LONG).show();
		}
			break;
		}
		return false;
	}

	public void back() {
		// Acts only when a return target is set; onKeyDown still calls super afterwards, so the
		// normal back handling runs in either case.
		if (MyGlobal.backButtonActivity != null) {
			Intent intent = new Intent();
			intent.setClass(this, MyGlobal.backButtonActivity);
			startActivity(intent);
			MyGlobal.backButtonActivity = null;
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The password returned by registration is treated as new text (isChange true), so it is
		// hashed before the automatic login.
		if (resultCode == RESULT_CODE_REGISTER) {
			isChange = true;
			username = data.getStringExtra("username");
			password = data.getStringExtra("password");

			new ServerConnection(1).execute();

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 执行登录
	 */
	private void loginDo() {
		username = etUsername.getText().toString();
		password = etPassword.getText().toString();
		if (username == null || username.length() == 0 || password == null
				|| password.length() == 0) {
			Toast.makeText(this, getString(R.string.l_please_input),
					Toast.LENGTH_LONG).show();
			return;
		}

		new ServerConnection(1).execute();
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
			showWait(true);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					// Example: the user checks the box and types a password; isChange is true, so
					// it is replaced here by its MD5, and loginBack saves that hash. On the next
					// start the hash is restored into the field, isChange stays false, and the
					// stored hash is sent without hashing it again.
					if (isChange == false) {
						password = MyUtil.getValue(LoginActivity.this,
								"password");
					} else {
						password = MyUtil.getMD5By32(password);
					}
					MyGlobal.netService.login(null, username, password,
							LoginActivity.this);
					MyGlobal.netService.getMenber();
					break;
				case 2:
					// The returned flag decides the next step: "0" loads the member here and saves
					// the uid in otherLoginBack, "1" sends the user to OtherUserBindActivity.
					uidFlag = MyGlobal.netService.login(ou.getUid(), username,
							password, LoginActivity.this);
					if(uidFlag.equals("0")){
						MyGlobal.netService.getMenber();
					}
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
			if (isError) {
				Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG)
						.show();
			} else {

				switch (flag) {
				case 1:
					loginBack();
					break;
				case 2:
					otherLoginBack();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * 默认登录用户登录逻辑
	 */
	private void loginBack() {
		// Because doInBackground already replaced password with its hash, that hash is what gets
		// saved here.
		if (cbUsername.isChecked()) {
			MyUtil.save(this, "username", username);
			MyUtil.save(this, "password", password);
		} else {
			MyUtil.save(this, "username", "");
			MyUtil.save(this, "password", "");
		}
		
		//登陆后需要给CCPHelper设置正确的帐号
		CCPHelper.VOIP_ID = MyGlobal.lu.getVoipID();
    	CCPHelper.VOIP_PSW = MyGlobal.lu.getVoipPass();
    	CCPHelper.SUB_ID = MyGlobal.lu.getSubID();
    	CCPHelper.SUB_PWD = MyGlobal.lu.getSubPass();
		
		// When a screen asked for login first, MyGlobal.intentLoginSuccess is reused to reopen it,
		// and both return targets are cleared so they are not used again.
		if (MyGlobal.backActivity != null) {
			
			MyGlobal.intentLoginSuccess.setClass(this, MyGlobal.backActivity);
			startActivity(MyGlobal.intentLoginSuccess);
			MyGlobal.backActivity = null;
			MyGlobal.backButtonActivity = null;
		}
		
		String toRecord = MyUtil.getValue(this, "tipToRecord");
		// The record tip opens only while the user's info flag is false and no "tipToRecord" value
		// has been stored.
		if(!MyGlobal.lu.isInfoFlag() && toRecord == null){
			Intent intent = new Intent();
			intent.setClass(this, TipToRecordActivity.class);
			startActivity(intent);
		}
		
		finish();
	}
	
	/**
	 * 第三方登录逻辑
	 */
	private void otherLoginBack(){
		// A uidFlag other than "0" or "1" just closes the screen.
		if(uidFlag.equals("1")){
			Intent intent = new Intent();
			intent.putExtra("ou", ou);
			intent.setClass(this,OtherUserBindActivity.class);
			startActivity(intent);
		}else if(uidFlag.equals("0")){
			MyUtil.save(LoginActivity.this, "uid", ou.getUid());
		}
		
		finish();	
	}

	/**
	 * 密码输入的输入事件
	 * 
	 */
	public class MyTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			isChange = true;
		}
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row's "type" is read by position, so this relies on the grid showing myOper in
			// the order initGvData built it.
			int type = (Integer) myOper.get(position).get("type");
			switch (type) {
			case OTHER_LOGIN_QQ:
				currentType = OTHER_LOGIN_QQ;
				break;
			case OTHER_LOGIN_WX:
				currentType = OTHER_LOGIN_WX;
				break;
			case OTHER_LOGIN_SINA:
				currentType = OTHER_LOGIN_SINA;
				break;
			}
			showWait(true);
			otherLogin();
			rlOtherLogin.setVisibility(View.GONE);
		}
	}

	class MyPlatformActionListener implements PlatformActionListener {

		@Override
		public void onCancel(Platform platform, int action) {
			showWait(false);
		}

		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {

			// The nickname, icon URL and uid are copied from the platform's stored data into a new
			// OtherUser; this local variable shadows the field, which is only set in
			// handleMessage.
			PlatformDb platDB = plat.getDb();// 获取平台数据DB

			OtherUser ou = new OtherUser();

			ou.setNikeName(platDB.getUserName());
			ou.setPicURL(platDB.getUserIcon());
			ou.setType(currentType + "");// 第三方登录类型
			ou.setUid(platDB.getUserId());// 获取用户uid

			Message msg = new Message();
			msg.what = 1;
			msg.obj = ou;
			// The result goes to handleMessage through UIHandler so that the toast and the
			// AsyncTask start happen on the UI thread.
			UIHandler.sendMessage(msg, LoginActivity.this);

			// The platform's stored account is dropped once its data has been copied out.
			plat.removeAccount();
		}

		@Override
		public void onError(Platform plat, int action, Throwable throwable) {
			throwable.printStackTrace();
			// Errors take the same route with what = 2, so handleMessage hides the wait overlay
			// and shows the message.
			Message msg = new Message();
			msg.what = 2;
			msg.obj = throwable.getMessage();
			UIHandler.sendMessage(msg, LoginActivity.this);

			plat.removeAccount();
		}
	}

}
