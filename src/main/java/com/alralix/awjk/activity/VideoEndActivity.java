/*
 * Shows the end-of-video screen where a user rates a doctor and chooses a recommendation level.
 * The doctor and user IDs come from the launching intent, the radio group maps its selection to
 * integralType "4" to "7", and the submit button starts a background task. That task sends both
 * IDs, the type and the trimmed score text through MyGlobal.netService.scoreDoctor, then shows
 * either the error message or a success toast that closes the screen.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alralix.awjk.activity.R;
import com.alralix.awjk.exception.MyException;
import com.alralix.awjk.tools.MyGlobal;

import java.io.IOException;

import org.json.JSONException;

/**************************************************************
 * @Description: 视频结束界面，评价和推荐
 **************************************************************/
public class VideoEndActivity extends PublicActivity {

	private RadioGroup rgRecommend;		//评价与推荐按钮
	private EditText etScore;			//评价
	private Button buttonSub;			//提交按钮
	
	private String doctorID = "";
	private String userID = "";
	/**
	 * Stays "4", the first option's value, until the user picks another button.
	 */
	private String integralType = "4";		//推荐分类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_end);
		setTitle(getString(R.string.ve_title));
		
		
		//获取参数列表
		Intent  intent = getIntent();
		// getStringExtra returns null when the launcher did not supply the extra.
		doctorID = intent.getStringExtra("doctorID");
		userID = intent.getStringExtra("userID");
		
		
		rgRecommend = (RadioGroup) findViewById(R.id.rgRecommend);
		etScore = (EditText) findViewById(R.id.etScore);
		buttonSub = (Button) findViewById(R.id.buttonSub);
		buttonSub.setOnClickListener(this);
		rgRecommend.setOnCheckedChangeListener(new MyRgListener());
	}
	
	/**
	 * 
	 * @class :MyRgListener
	 * @Description: 推荐单选监听
	 */
	class MyRgListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedItem) {
			// Reads the group's current selection; an unknown id leaves the previous integralType
			// in place.
			int newChecked=group.getCheckedRadioButtonId();
			switch(newChecked){
			case R.id.rbRecommend1:integralType = "4";break;
			case R.id.rbRecommend2:integralType="5";break;
			case R.id.rbRecommend3:integralType = "6";break;
			case R.id.rbRecommend4:integralType = "7";break;
			default:
				break;
			}
		}				
	}

	@Override
	public void onClick(View v) {
		
		
		switch (v.getId()) {
		// A new task is started on every click, with flag 1 meaning the rating request.
		case R.id.buttonSub:new ServerConnection(1).execute();break;		//提交评价
		}
		
		super.onClick(v);
		
	}
	
	/**************************************************************
	 * 连接服务器，提交评价
	 **************************************************************/
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		/**
		 * Starts true and is cleared only after the network call returns without throwing, so the
		 * result reaches onPostExecute through these fields rather than the returned array.
		 */
		private boolean isError = true;	//是否发生异常
		private String msg = "未知错误";	//返回提示信息
		private int flag = 1;		//标志:1 评价

		public ServerConnection(int flag){
			this.flag = flag;
		}
		@Override
		protected void onPreExecute() {
			showWait(true);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... arg0) {
			
			try {
				switch(flag){
				case 1:MyGlobal.netService.scoreDoctor
				(userID,doctorID,integralType,etScore.getText().toString().trim());break;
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
			} catch(Exception e){
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			showWait(false);
			// Runs on the UI thread after doInBackground, so showing the toast and finishing are
			// done here.
			if (isError == true) {
				Toast.makeText(VideoEndActivity.this, msg, Toast.LENGTH_LONG).show();
			} else {
				switch(flag){
				case 1:Toast.makeText(VideoEndActivity.this, "评价成功", Toast.LENGTH_LONG).show();
				finish();break;
				}
				
				
				super.onPostExecute(result);
			}
		}
		
	}

}
