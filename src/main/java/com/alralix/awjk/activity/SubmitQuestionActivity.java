/*
 * Question screen built on the picture submission screen. Optional extras select the mode:
 * doctorID asks a doctor, qID asks again, videoID asks about a video, and illID preselects a
 * category. For a plain question, the category and member lists come from MyGlobal or are fetched
 * by ServerConnection flags 1 and 2, whose success fills the names and labels; single-choice
 * dialogs then change the chosen positions. Sending scales each picked picture and submits it
 * through flag 3, then finishes with a result code for the caller.
 */
package com.alralix.awjk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjk.entity.Ill;
import com.alralix.awjk.entity.Member;
import com.alralix.awjk.entity.MyUpload;
import com.alralix.awjk.exception.MyException;
import com.alralix.awjk.tools.ImgUtil;
import com.alralix.awjk.tools.MyGlobal;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

//提问题
public class SubmitQuestionActivity extends SubmitActivity {
	public RelativeLayout rlChooseSort, rlChooseMember;
	public TextView tvIllSort, tvMemberName;
	public String[] ills, members;

	/**
	 * Indexes into ills and members, and into MyGlobal.arrayIll and arrayMember, which those
	 * arrays mirror in order.
	 */
	public int currentIllPosition = 0, currentMemPosition = 0;

	public String doctorID, qID = null, videoID = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent.getStringExtra("doctorID") != null) {
			doctorID = intent.getStringExtra("doctorID");
		}
		if (intent.getStringExtra("illID") != null) {
			getIllID = intent.getStringExtra("illID");
		}
		if (intent.getStringExtra("qID") != null) {
			qID = intent.getStringExtra("qID");
		}
		if (intent.getStringExtra("videoID") != null) {
			videoID = intent.getStringExtra("videoID");
		}
		
		rlChooseSort = (RelativeLayout) findViewById(R.id.rlChooseSort);
		rlChooseMember = (RelativeLayout) findViewById(R.id.rlChooseMember);
		tvIllSort = (TextView) findViewById(R.id.tvIllSort);
		tvMemberName = (TextView) findViewById(R.id.tvMemberName);
		tvIllSort.setOnClickListener(this);
		tvMemberName.setOnClickListener(this);
	
		init();
	}

	private void init() {
		rlChooseSort.setVisibility(View.VISIBLE);
		rlChooseMember.setVisibility(View.VISIBLE);
	
		// The lists are loaded only for a plain question; when re-asking or asking about a video,
		// the choosers are hidden and never filled.
		if (videoID == null && qID == null) {
			if (MyGlobal.arrayIll.size() == 0) {
				// When the fetch succeeds, onPostExecute runs initIllSort; with a non-empty cached
				// list it runs at once.
				new ServerConnection(1).execute();
			} else {
				initIllSort();
			}

			
			if (MyGlobal.arrayMember.size() == 0) {
				new ServerConnection(2).execute();
			} else {
				initMenber();
			}
		}
		// 重新提问或追问时隐藏分类|成员选择，上传图片
		if (qID != null || videoID != null) {
			rlChooseSort.setVisibility(View.GONE);
			rlChooseMember.setVisibility(View.GONE);
		}
		isShowUploadFile(true);
	}

	/**
	 * 初始化疾病分类
	 */
	private void initIllSort() {
		ArrayList<Ill> arrayIll = MyGlobal.arrayIll;
		int size = arrayIll.size();
		if (size != 0) {
			ills = new String[size];
			// If the arrayIll ids are a, b, c and illID is b, position 1 is chosen and the second
			// name is shown; with no match the position stays 0, and with several matches the last
			// one wins.
			for (int i = 0; i < size; i++) {
				Ill ill = arrayIll.get(i);
				ills[i] = ill.getName();
				if (getIllID.equals(ill.getId())) {
					currentIllPosition=i;
				}
			}
			tvIllSort.setText(ills[currentIllPosition]);
		}
	}

	/**
	 * 初始化成员信息
	 */
	private void initMenber() {
		ArrayList<Member> arrayMenber = MyGlobal.arrayMember;
		int size2 = arrayMenber.size();
		if (size2 != 0) {
			members = new String[size2];
			for (int i = 0; i < size2; i++) {
				Member m = arrayMenber.get(i);
				members[i] = m.getName();
			}
			// The default member is the shared MyGlobal.currentMemberPosition, used as an index
			// into this list.
			currentMemPosition = MyGlobal.currentMemberPosition;
			tvMemberName.setText(members[currentMemPosition]);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvMemberName:
			// The checked row is the current position, and the listener's flag 2 routes the tap to
			// the member fields.
			AlertDialog adMem = new AlertDialog.Builder(this).setTitle("选择家庭成员")
					.setSingleChoiceItems(members, currentMemPosition,
							new RecallTypesRadioOnClick(2)).create();
			adMem.show();
			break;
		case R.id.tvIllSort:
			AlertDialog adIll = new AlertDialog.Builder(this).setTitle("选择疾病类别")
					.setSingleChoiceItems(ills, currentIllPosition,
							new RecallTypesRadioOnClick(1)).create();
			adIll.show();
			break;
		case R.id.buttonSendQ:
			toSendQ();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	class RecallTypesRadioOnClick implements DialogInterface.OnClickListener {
		private int flag = 1;

		public RecallTypesRadioOnClick(int flag) {
			this.flag = flag;
		}

		/**
		 * The dialog closes first; then the tapped index becomes the current one and its name
		 * becomes the label.
		 */
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			switch (flag) {
			case 1:// 选择疾病分类
				currentIllPosition = which;
				tvIllSort.setText(ills[currentIllPosition]);
				break;
			case 2:// 选择家庭成员
				currentMemPosition = which;
				tvMemberName.setText(members[currentMemPosition]);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Field initializers run at construction, before onCreate, so getIllID is empty until an illID
	 * extra replaces it.
	 */
	public String content = ""; // 提交的内容
	public String getIllID = "";

	// 提交问题
	private void toSendQ() {
		content = etDes.getText().toString().trim();
		if (content == null || content.length() == 0) {
			Toast.makeText(this, "请填写简要的描述", Toast.LENGTH_LONG).show();
		} else {
			//重新提问或者是在视频中提问时
			if (qID != null || videoID != null) {
			} else {
				// ills and members stay null until initIllSort or initMenber runs with a non-empty
				// list, for example while a fetch is still running or after it failed.
				if (ills == null || members == null) {
					// 特殊情况
					Toast.makeText(this, "请选择疾病分类或者成员", Toast.LENGTH_LONG)
							.show();
					return;
				} else {
					if (ills.length == 0 || members.length == 0) {
						// 特殊情况
						Toast.makeText(this, "无法获取相关数据", Toast.LENGTH_LONG)
								.show();
						return;
					}
				}
			}
			new ServerConnection(3).execute();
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
			// Only the submission shows the wait indicator; the list loads run without it.
			if (flag == 3) {
				showWait(true);
			}
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:// 疾病分类
					MyGlobal.netService.getIllList(1);
					break;
				case 2:// 成员
					MyGlobal.netService.getMenber();
					break;
				case 3:// 提问
					int size = MyGlobal.arrayUploadFile.size();
					File files[] = new File[size];
					// files keeps the upload list's order, with one ImgUtil.scal result per chosen
					// path; with no pictures it is an empty array.
					for (int i = 0; i < size; i++) {
						MyUpload mu = MyGlobal.arrayUploadFile.get(i);
						String filePath = mu.getFilePath();
						files[i] = ImgUtil.scal(filePath);
					}
					
					String illID = null;
					// For re-ask and video questions initIllSort never runs, so a non-empty cached
					// list gives the first category's id.
					if (MyGlobal.arrayIll.size()!=0) {
						illID = MyGlobal.arrayIll.get(currentIllPosition).getId();
					}
					String qaFrom="1";
					String fromID=illID;
					String userID=MyGlobal.lu.getId();
					
					// doctorID wins over qID. The source codes are "1" for category, "3" for
					// doctor and "4" for asking again. A new question goes out for the chosen member.
					if (doctorID != null && doctorID.length() > 0) {//私人医生模块中提问时
						qaFrom="3";
						fromID = doctorID;
					} else if (qID != null) {//重新提问
						qaFrom="4";
						fromID=qID;
					}
					// A re-ask keeps the logged-in user's id; otherwise the chosen family member
					// is the asker when members are loaded.
					if (!qaFrom.equals("4") && MyGlobal.arrayMember.size() != 0) {
						userID = MyGlobal.arrayMember.get(currentMemPosition).getId();
					}
					// A video question sends only the video id, the text and the files; the source
					// and user fields go unused.
					if (videoID!=null) {
						MyGlobal.netService.subQuestionForVideo(videoID,content,files);
					}else{
						MyGlobal.netService.subQuestion(userID, qaFrom, fromID, illID, content, files);	
					}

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
			if (isError) {
				Toast.makeText(SubmitQuestionActivity.this, msg,
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent();
				switch (flag) {
				case 1:
					initIllSort();
					break;
				case 2:// 获取成员成功
					initMenber();
					break;
				case 3:// 提问成功
					Toast.makeText(SubmitQuestionActivity.this, "提交成功",
							Toast.LENGTH_LONG).show();
					
					// A re-ask returns result 1 with flag "2" in the extras; video and plain
					// questions both return 11, the plain one without an intent.
					if (qID != null) {
						Bundle bundle = new Bundle();
						bundle.putString("flag", "2");
						intent.putExtras(bundle);
						setResult(1, intent);
						finish();
					}
					//视频问题
					else if (videoID!=null) {
						setResult(11, intent);
						finish();
					}else{
						setResult(11);
						finish();
					}
					
					break;
				default:
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
