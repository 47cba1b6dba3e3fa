/*
 * Sends text and resized attachments either into a message thread or to a doctor, using the msgID
 * and doctorID extras read at start. The send button checks the text and starts ServerConnection.
 * The task rescales each entry of MyGlobal.arrayUploadFile and passes both IDs, the text and the
 * files to sendMsgForFamilyDoctor. Success sets FamilyDoctorMsgActivity.SUCCESS_SEND_MSG as the
 * result and closes the screen.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alralix.awjk.entity.MyUpload;
import com.alralix.awjk.tools.ImgUtil;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.tools.MyUtil;

import java.io.File;

public class SendMsgToFamilyDoctorActivity extends SubmitActivity{
	public String msgID = "";
	public String doctorID = "";
	public String content = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.sm_title));

		init();
	}
	private void init(){
		
		Intent intent = getIntent();
		msgID = intent.getStringExtra("msgID");
		doctorID = intent.getStringExtra("doctorID");
		// The screen closes only when both extras are missing or empty. With one present it goes
		// on, and the other is still passed along as null or empty.
		if((doctorID == null || doctorID.length() == 0) && (msgID == null || msgID.length() == 0)){
			Toast.makeText(this, "-_-无法获取相关信息-_-",
					Toast.LENGTH_SHORT).show();
			finish();
		}else{
			isShowUploadFile(true);
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonSendQ:
			toSendQ();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	private void toSendQ(){
		// Kept in a field for the background task, which sends it as is; empty text stops here
		// with a toast.
		content = etDes.getText().toString().trim();
		if(content == null || content.length() == 0){
			Toast.makeText(this, "请填内容",
					Toast.LENGTH_LONG).show();
		}else{
			new ServerConnection(1).execute();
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
			showWait(true);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					int size = MyGlobal.arrayUploadFile.size();
					File[] files = new File[size];
					// Output names are the index i, a dot and MyUtil.getLastFileName of the
					// source, written under saveSDPath, so sources with the same name don't
					// collide within one send.
					for (int i = 0; i < size; i++) {
						MyUpload mu = MyGlobal.arrayUploadFile.get(i);
						String filePath = mu.getFilePath();
						String newFilePath = ImgUtil.getZoomImage(maxSize,
								filePath, saveSDPath, i + "."
										+ MyUtil.getLastFileName(new File(filePath)));

						files[i] = new File(newFilePath);
					}

					MyGlobal.netService.sendMsgForFamilyDoctor(msgID, doctorID,content, files);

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
				Toast.makeText(SendMsgToFamilyDoctorActivity.this, msg, Toast.LENGTH_LONG)
						.show();
			} else {
				switch (flag) {
				case 1:
					Toast.makeText(SendMsgToFamilyDoctorActivity.this, "提交成功",
							Toast.LENGTH_LONG).show();

					SendMsgToFamilyDoctorActivity.this.setResult(FamilyDoctorMsgActivity.SUCCESS_SEND_MSG);
					SendMsgToFamilyDoctorActivity.this.finish();
					break;
				default:
					break;
				}

				super.onPostExecute(result);
			}

		}

	}
}
