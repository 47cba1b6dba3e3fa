/*
 * Lets the user add text and attachments to an existing message thread, identified by the msgID
 * extra, and posts them on a background task. init closes the screen when the extra is missing.
 * Otherwise the send button checks the text and starts ServerConnection, which resizes each file
 * listed in MyGlobal.arrayUploadFile and calls sendMsgForUser. On success it sets
 * MsgRecordActivity.SUCCESS_SEND_MSG as the result before finishing.
 */
package com.alralix.awjk.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alralix.awjk.entity.MyUpload;
import com.alralix.awjk.exception.MyException;
import com.alralix.awjk.tools.ImgUtil;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.tools.MyUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

public class SendMsgActivity extends SubmitActivity{
	public String msgID = "";
	public String content = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.sm_title));

		init();
	}
	private void init(){
		msgID = getIntent().getStringExtra("msgID");
		if(msgID == null || msgID.length() == 0){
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
		// The text is kept in a field because the background task reads it when it builds the
		// request.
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
					// Each source file is rescaled by ImgUtil.getZoomImage into saveSDPath under a
					// name made of its index i, a dot and MyUtil.getLastFileName of the source, so
					// two attachments with the same source name still get distinct output names;
					// files keeps the list order. An empty upload list yields an empty array.
					for (int i = 0; i < size; i++) {
						MyUpload mu = MyGlobal.arrayUploadFile.get(i);
						String filePath = mu.getFilePath();
						String newFilePath = ImgUtil.getZoomImage(maxSize,
								filePath, saveSDPath, i + "."
										+ MyUtil.getLastFileName(new File(filePath)));

						files[i] = new File(newFilePath);
					}

					MyGlobal.netService.sendMsgForUser(msgID,content, files);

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
			showWait(false);

			if (isError == true) {
				Toast.makeText(SendMsgActivity.this, msg, Toast.LENGTH_LONG)
						.show();
			} else {
				switch (flag) {
				case 1:
					Toast.makeText(SendMsgActivity.this, "提交成功",
							Toast.LENGTH_LONG).show();

					SendMsgActivity.this.setResult(MsgRecordActivity.SUCCESS_SEND_MSG);
					SendMsgActivity.this.finish();
					break;
				default:
					break;
				}

				super.onPostExecute(result);
			}

		}

	}
}
