/*
 * Lets the user create, extend, edit or return a health record made of a text description and
 * pictures, then reports the outcome to the caller through setResult. The mode comes from the
 * "operType" extra, and init prepares the form for that mode. In edit mode a background task first
 * loads the record, and initQData uses the result to fill the form. Pictures live in the shared
 * MyGlobal.arrayUploadFile list, which getFiles narrows to locally added ones when a
 * ServerConnection task sends the submission.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alralix.awjk.entity.MyUpload;
import com.alralix.awjk.entity.QuestionContent;
import com.alralix.awjk.exception.MyException;
import com.alralix.awjk.tools.ImgUtil;
import com.alralix.awjk.tools.MyGlobal;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class HealthRecordManagerActivity extends SubmitActivity {

	private EditText etTitle;
	/** 1：新建/提交 2：继续提交 3：修改 **/
	private int operType = 1;
	/**
	 * Record the submission is attached to; read only in modes 2 and 4.
	 */
	private String recordID = "";
	/**
	 * ID of the record loaded and edited in mode 3.
	 */
	private String qID = "";
	private String content = "";
	private String etTitleText = "";
	/**
	 * ID of the text item in the loaded record, set by initQData and sent with an update alongside
	 * the new content.
	 */
	private String textID;
	/**
	 * Items of the loaded record, written by the background task in mode 5 and read on the UI
	 * thread in initQData.
	 */
	private List<QuestionContent> qcs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.hr_title));

		Intent inIntent = getIntent();
		if (inIntent.getStringExtra("title") != null) {
			setTitle(inIntent.getStringExtra("title"));
		}

		// A missing extra falls back to 1, a new record.
		operType = inIntent.getIntExtra("operType", 1);
		etTitle = (EditText) findViewById(R.id.etTitle);

		init();
	}

	public void init() {
		// The upload list is global, so it is emptied first; otherwise pictures left from an
		// earlier screen would reach getFiles and be sent with this submission.
		MyGlobal.arrayUploadFile.clear();
		llTitle.setVisibility(View.VISIBLE);
		llUploadPicture.setVisibility(View.VISIBLE);
		llSelectPic.setVisibility(View.VISIBLE);

		Intent inIntent = getIntent();

		// Mode 1 keeps the title row. Modes 2 to 4 hide it because they work on an existing
		// record. Only mode 3 starts loading data (task flag 5) before the user edits.
		switch (operType) {
		case 2:// 续提
			recordID = inIntent.getStringExtra("recordID");
			if (recordID == null) {
				this.finish();
			}
			llTitle.setVisibility(View.GONE);
			break;
		case 3:// 修改
			qID = inIntent.getStringExtra("qID");
			if (qID == null) {
				this.finish();
			}
			llTitle.setVisibility(View.GONE);
			new ServerConnection(5).execute();
			break;
		case 4:// 回退
			recordID = inIntent.getStringExtra("recordID");
			if (recordID == null) {
				this.finish();
			}
			llTitle.setVisibility(View.GONE);
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonSendQ:
			toSub();
			break;
		}
		super.onClick(v);
	}

	private void toSub() {
		etTitleText = etTitle.getText().toString().trim();
		content = etDes.getText().toString().trim();

		// A title is required only for a new record (mode 1), and a description only in modes 1, 2
		// and 4, so an edit (mode 3) may be sent with empty text. The task flag equals the mode,
		// so the switch in doInBackground picks the matching service call.
		if (operType == 1 && (etTitleText == null || etTitleText.length() == 0)) {
			Toast.makeText(this, "请填写标题", Toast.LENGTH_LONG).show();
		} else if ((operType == 1 || operType == 2 || operType == 4)
				&& (content == null || content.length() == 0)) {
			Toast.makeText(this, "请填写简要的描述", Toast.LENGTH_LONG).show();
		} else {
			new ServerConnection(operType).execute();
		}

	}

	/**
	 * Items of data type "1" fill the description, items of type "2" become upload entries
	 * carrying their server ID and URL, and other types are skipped. If there are several text
	 * items, the last one sets textID. With no text item the description field is hidden, and an
	 * empty or missing list closes the screen.
	 */
	private void initQData() {
		if (qcs == null || qcs.size() == 0) {
			Toast.makeText(this, "无法获取数据", Toast.LENGTH_LONG).show();
			finish();
		} else {
			boolean isTextContent = false;
			for (int i = 0, l = qcs.size(); i < l; i++) {
				QuestionContent qc = qcs.get(i);
				if (qc.getDataType().equals("1")) {
					isTextContent = true;
					textID = qc.getId();
					etDes.setText(qc.getContent());
				} else if (qc.getDataType().equals("2")) {
					MyUpload mu = new MyUpload();
					mu.setServerID(qc.getId());
					mu.setServerURL(qc.getContent());
					MyGlobal.arrayUploadFile.add(mu);
				}
			}
			if (!isTextContent) {
				etDes.setVisibility(View.GONE);
			}

			initGridView();
		}
	}

	/**
	 * Keeps only pictures with no server ID, that is, ones added on this device. For example,
	 * three entries of which two came from the loaded record give an array of length 1. Each path
	 * goes through ImgUtil.scal, and an IOException there aborts the whole submission.
	 */
	private File[] getFiles() throws IOException {
		ArrayList<MyUpload> uFile = new ArrayList<MyUpload>();
		MyUpload mu;
		int size = MyGlobal.arrayUploadFile.size();
		for (int i = 0; i < size; i++) {
			mu = MyGlobal.arrayUploadFile.get(i);
			if (mu.getServerID() == null) {
				uFile.add(mu);
			}
		}
		size = uFile.size();
		File[] files = new File[size];
		for (int i = 0; i < size; i++) {
			mu = uFile.get(i);
			files[i] = ImgUtil.scal(mu.getFilePath());
		}
		return files;
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {

		/** 1：新建/提交 2：继续提交 3：修改 4：回退 5：获取数据 **/
		private int flag = 1;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		private boolean isError = true;
		private String msg = "未知错误";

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
					MyGlobal.netService.subNewHealthRecord(etTitleText, content,
							getFiles());
					break;
				case 2:
					MyGlobal.netService.addToOldHealthRecord(recordID, content,
							getFiles());
					break;
				case 3:
					// Stays empty when spa is null.
					String deletePhotoID = "";
					if (spa != null) {
						deletePhotoID = spa.getDeletePhotoID();
					}
					MyGlobal.netService.updateHealthRecord(deletePhotoID,
							textID, content, getFiles());
					break;
				case 4:
					MyGlobal.netService.questionToRecord(recordID, content,
							getFiles());
					break;
				case 5:
					qcs = MyGlobal.netService.getRecordData(qID);
					break;
				}
				// Reached only if the chosen call did not throw; any exception leaves isError true
				// with its message in msg. The returned array is always null and unused.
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
			if (isError) {
				Toast.makeText(HealthRecordManagerActivity.this, msg,
						Toast.LENGTH_LONG).show();
				// On failure a return (4) closes the screen, and so does an edit whose record could
				// not be loaded (5); the other modes stay open so the user can retry.
				if (flag == 4 || flag == 5) {
					finish();
				}
			} else {
				Intent toIntent = new Intent();
				Bundle bundle = new Bundle();
				// On success, modes 1 to 4 each set their own result code for the caller and
				// close; mode 5 stays open and fills the form.
				switch (flag) {
				case 1:// 新建/提交
					toIntent.putExtras(bundle);
					setResult(WebActivity.SUCCESS_CREATE_NEW_RECORD, toIntent);
					finish();
					break;
				case 2:// 继续提交
					toIntent.putExtras(bundle);
					setResult(WebActivity.SUCCESS_ADD_RECORD, toIntent);
					finish();
					break;
				case 3:// 修改
					toIntent.putExtras(bundle);
					setResult(WebActivity.SUCCESS_UPDATE_RECORD, toIntent);
					finish();
					break;
				case 4:// 回退
					toIntent.putExtras(bundle);
					setResult(WebActivity.SUCCESS_QUESTION, toIntent);
					finish();
					break;
				case 5:// 获取数据
					initQData();
					break;

				}
				super.onPostExecute(result);
			}
		}

	}

}
