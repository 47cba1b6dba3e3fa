/*
 * Shows the record of one video consultation, identified by the "currentVID" intent extra, in a
 * list. A background task fetches it through MyGlobal.netService and, on success, builds a fresh
 * VideoRecordParticularAdapter and hands it to showListViewData. The return button opens
 * SubmitQuestionActivity with the same id, and coming back with result code 11 fetches and redraws
 * the record.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alralix.awjk.activity.adapter.VideoRecordParticularAdapter;
import com.alralix.awjk.exception.MyException;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.view.MyListView;

import java.io.IOException;

import org.json.JSONException;

public class VideoParticularActivity extends PublicActivity {
	private VideoRecordParticularAdapter videoRecordParticularAdapter;
	private MyListView lvVideoRecordParticular;
	private Button buttonRet;
	private String currentVID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_particular);
		setTitle(getString(R.string.vp_title));
		currentVID = getIntent().getStringExtra("currentVID");

		lvVideoRecordParticular = (MyListView) findViewById(R.id.lvVideoRecordParticular);
		buttonRet = (Button) findViewById(R.id.buttonRet);
		buttonRet.setOnClickListener(this);
		init();
	}

	private void init() {
		new ServerConnection(1).execute();
	}

	/**
	 * Creates the adapter only when none exists. onPostExecute sets it to null first, so each
	 * successful load gets a new adapter.
	 */
	private void showVideoParticularListData() {
		if (videoRecordParticularAdapter == null) {
			videoRecordParticularAdapter = new VideoRecordParticularAdapter(
					lvVideoRecordParticular.getContext(), this);
		}

		this.showListViewData(lvVideoRecordParticular,
				videoRecordParticularAdapter, null, true);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonRet:

			Intent intent = new Intent();
			// The id goes out under the key "videoID". Request code 1 is not checked when the
			// result comes back.
			intent.putExtra("videoID", currentVID);
			intent.setClass(this, SubmitQuestionActivity.class);
			startActivityForResult(intent, 1);
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only result code 11 reloads; any other result, including a cancel, leaves the list as it
		// is.
		if (resultCode == 11) {
			new ServerConnection(1).execute();
		}
	}

	/**
	 * Flag 1, fetching the record, is the only request. isError stays true unless
	 * getVideoParticular returns without throwing, and then the exception's message is shown as a
	 * short toast.
	 */
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		protected void onPreExecute() {
			showWait(true);
			super.onPreExecute();
		}

		protected String[] doInBackground(Void... arg0) {
			try {
				switch (flag) {
				case 1:
					MyGlobal.netService.getVideoParticular(currentVID);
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

			// Always null; success or failure is carried by isError and msg.
			return null;
		}

		protected void onPostExecute(String[] result) {
			showWait(false);
			if (isError) {
				Toast.makeText(VideoParticularActivity.this, msg, Toast.LENGTH_SHORT).show();
			} else {
				switch (flag) {
				case 1:
					videoRecordParticularAdapter = null;
					showVideoParticularListData();
					break;
				}
				super.onPostExecute(result);
			}

		}
	}

}
