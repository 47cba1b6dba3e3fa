/*
 * Entry screen for questions: it loads menu entries with getSearchDoctorMenuName(2), then fills a
 * grid through BaseButtonAdapter. Grid taps are looked up by position in MyGlobal.arrayBaseMenu,
 * so the grid has to follow that list's order. A tap opens IllListActivity for the "more" item, or
 * else QuestionListActivity with type "2" keyed by the item ID. The three buttons open a new
 * question, the user's questions (type "1") or the latest questions (type "4"). Actions that need
 * a user pass through checkLogin, and if the menu fetch fails the screen closes.
 */
package com.alralix.awjk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.alralix.awjk.activity.adapter.BaseButtonAdapter;
import com.alralix.awjk.entity.BaseMenu;
import com.alralix.awjk.exception.MyException;
import com.alralix.awjk.tools.MyGlobal;

import java.io.IOException;

import org.json.JSONException;

public class QuestionSquareActivity extends PublicActivity {
	private GridView gvButton;
	private Button buttonSpeedQ,buttonMyQ,buttonNewQ;
	//当前选中菜单项的ID
	private String currentSearchIllId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_square);
		setTitle(getString(R.string.q_title));
		
		gvButton = (GridView)findViewById(R.id.gvButton);
		gvButton.setOnItemClickListener(new MyOnItemClickListener());
		
		buttonSpeedQ = (Button)findViewById(R.id.buttonSpeedQ);
		buttonMyQ = (Button)findViewById(R.id.buttonMyQ);
		buttonNewQ = (Button)findViewById(R.id.buttonNewQ);
		
		buttonSpeedQ.setOnClickListener(this);
		buttonMyQ.setOnClickListener(this);
		buttonNewQ.setOnClickListener(this);
		init();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		//建立子线程
		new ServerConnection(1).execute();
	}
	
	private void initGridView(){
		// Called only after a successful menu fetch, so the adapter is built once the shared menu
		// data is in place.
		gvButton.setAdapter(new BaseButtonAdapter(this));
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			BaseMenu bm = MyGlobal.arrayBaseMenu.get(position);
			currentSearchIllId = bm.getId();
			
			Intent intent = new Intent();
			// The ID "more" marks an item that opens IllListActivity with aType "2" instead of a
			// question list; any other ID becomes the keyID of a type "2" list titled with the
			// item's name.
			if(currentSearchIllId.equals("more")){
				intent.putExtra("aType", "2");
				intent.setClass(QuestionSquareActivity.this, IllListActivity.class);
				QuestionSquareActivity.this.startActivity(intent);
			}else{
				intent.putExtra("title", bm.getName());
				intent.putExtra("type", "2");
				intent.putExtra("keyID", bm.getId());
				intent.setClass(QuestionSquareActivity.this, QuestionListActivity.class);
				QuestionSquareActivity.this.startActivity(intent);
			}
			
		}
		
	}
	
	/**
	 * Same login gate as in QuestionListActivity: returns true if MyGlobal.lu is set, otherwise
	 * shows a dialog and returns false; confirming records backActivity in MyGlobal.backActivity
	 * and opens LoginActivity.
	 */
	private boolean checkLogin(final Class backActivity){
		if(MyGlobal.lu==null){
			AlertDialog dialog1 = new AlertDialog.Builder(this).create();
			dialog1.setTitle("你需要登录后才能继续操作，现在登录？");
			dialog1.setButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					MyGlobal.backActivity = backActivity;
					Intent intent = new Intent();
					intent.setClass(QuestionSquareActivity.this, LoginActivity.class);
					QuestionSquareActivity.this.startActivity(intent);
				}
			});
			dialog1.setButton2("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog1.show();
			return false;
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.buttonSpeedQ:
			if(checkLogin(SubmitQuestionActivity.class)){//判断有否登录，否则进入登录界面
				intent.setClass(this, SubmitQuestionActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.buttonMyQ:
			intent.putExtra("type", "1");
			// The intent carrying type "1" is stored in MyGlobal.intentLoginSuccess before the
			// login check, so it is already stored if a login starts from the dialog; when a user
			// is present, it is completed and started here.
			MyGlobal.intentLoginSuccess = intent;
			if(checkLogin(QuestionListActivity.class)){//判断有否登录，否则进入登录界面
				intent.setClass(this, QuestionListActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.buttonNewQ:
			intent.putExtra("type", "4");
			intent.setClass(this, QuestionListActivity.class);
			this.startActivity(intent);
			break;
		}
		super.onClick(v);
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]>{
		private boolean isError=true;//标识程序有否抛出异常
		private String msg="未知错误";//异常信息
		private int flag = 1;//程序类型，1获取服务器端的菜单名称

		/**
		 * 构造器
		 * @param flag 程序类型，1获取服务器端的菜单名称
		 */
		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			// Unlike the list screens, this task always shows the wait dialog, since the grid has
			// no adapter until the menu arrives.
			showWait(true);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try{
				switch(flag){
				case 1://获取服务器端的菜单名称
					// The return value is ignored; initGridView relies on the menu data kept in
					// MyGlobal, not on this task's null result.
					MyGlobal.netService.getSearchDoctorMenuName(2);
					break;
				}
				isError = false;
			}catch (IOException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			} catch (JSONException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			} catch (MyException e){
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}catch (Exception e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			showWait(false);
			if(isError){
				Toast.makeText(QuestionSquareActivity.this, msg, Toast.LENGTH_LONG).show();
				// A failed menu load closes the screen, because the grid would have no adapter to
				// tap; the long toast still shows after the activity finishes.
				if(flag==1){
					finish();
				}
			}else{
				switch(flag){
				case 1:
					initGridView();
					break;
				}
				super.onPostExecute(result);
			}
		}
		
	}
}
