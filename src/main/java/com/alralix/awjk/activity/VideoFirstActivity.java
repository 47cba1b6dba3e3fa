/*
 * Collects a request for a video consultation with one doctor and then opens VideoCallActivity.
 * The request holds the chosen family member, an optional text explanation and up to three
 * pictures. onCreate picks the doctor from MyGlobal.arrayDoctor by the "position" extra and starts
 * background ServerConnection tasks that load the doctor's details, load the member list when
 * MyGlobal holds none, and run initVideo. Pictures come from the gallery or the camera through
 * onActivityResult, which fills the first empty of three slots, each a path field plus a thumbnail
 * row. The Next button either uploads first (task 1) and opens the call on success, or opens the
 * call directly.
 */
package com.alralix.awjk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjk.entity.Doctor;
import com.alralix.awjk.entity.Member;
import com.alralix.awjk.exception.MyException;
import com.alralix.awjk.tools.ImgUtil;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.tools.MyUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class VideoFirstActivity extends PublicActivity{
	/**
	 * Request codes for startActivityForResult. In onActivityResult, the gallery path reads the
	 * picture's Uri from the returned Intent, while the camera path reuses photoUri.
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	/**
	 * Uri of the picture being added: either reserved in MediaStore by takePhoto or read from the
	 * gallery result. It is saved and restored across recreation.
	 */
	private Uri photoUri;
	private String picPath;
	/**
	 * Paths of the three picture slots; null means empty. A new picture takes the first null slot,
	 * so deleting slot 1 while slots 2 and 3 are full sends the next picture to slot 1.
	 */
	private String picPath1, picPath2, picPath3;
	private Button buttonSelectPic, buttonPic, buttonC, buttonNext;
	private TextView tvVidelDoctor, tvPrice, tvMemberName;
	private EditText etExplain;
	private LinearLayout llToGetPic;
	private RelativeLayout rlSelect1, rlSelect2, rlSelect3;
	private ImageView ivSelectPic1, ivSelectPic2, ivSelectPic3, ivDel1, ivDel2,
			ivDel3;
	private int maxSize = 1000;
	/**
	 * Index into both members and MyGlobal.arrayMember of the member the request is for. It starts
	 * from MyGlobal.currentMemberPosition and changes through the choice dialog.
	 */
	private int currentMemPosition = 0;
	/**
	 * Member names in the same order as MyGlobal.arrayMember. It stays null until that list is
	 * non-empty, and toSendQ checks for that.
	 */
	private String[] members;
	/**
	 * Trimmed explanation text, read by task 1 when it uploads.
	 */
	private String content = "";
	private String currentPosition;
	/**
	 * Folder passed to ImgUtil.getZoomImage for the resized copies that are uploaded.
	 */
	private String saveSDPath = "awjk/upload/";
	/**
	 * Static so that other code can read it. When the intent has no position extra, the value from
	 * an earlier assignment is kept.
	 */
	public static Doctor doctor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_first);
		setTitle(getString(R.string.vf_videl));
		// The position arrives as a string and is parsed as an index into MyGlobal.arrayDoctor, so
		// "2" picks the third doctor.
		currentPosition = getIntent().getStringExtra("position");
		if (currentPosition != null) {
			doctor = MyGlobal.arrayDoctor.get(Integer
					.valueOf(currentPosition));
		}

		buttonSelectPic = (Button) findViewById(R.id.buttonSelectPic);
		buttonPic = (Button) findViewById(R.id.buttonPic);
		buttonC = (Button) findViewById(R.id.buttonC);
		buttonNext = (Button) findViewById(R.id.buttonNext);
		buttonSelectPic.setOnClickListener(this);
		buttonPic.setOnClickListener(this);
		buttonC.setOnClickListener(this);
		buttonNext.setOnClickListener(this);

		tvVidelDoctor = (TextView) findViewById(R.id.tvVidelDoctor);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvMemberName = (TextView) findViewById(R.id.tvMemberName);
		tvMemberName.setOnClickListener(this);

		etExplain = (EditText) findViewById(R.id.etExplain);
		llToGetPic = (LinearLayout) findViewById(R.id.llToGetPic);
		llToGetPic.setOnClickListener(this);
		ivSelectPic1 = (ImageView) findViewById(R.id.ivSelectPic1);
		ivSelectPic2 = (ImageView) findViewById(R.id.ivSelectPic2);
		ivSelectPic3 = (ImageView) findViewById(R.id.ivSelectPic3);

		rlSelect1 = (RelativeLayout) findViewById(R.id.rlSelect1);
		rlSelect2 = (RelativeLayout) findViewById(R.id.rlSelect2);
		rlSelect3 = (RelativeLayout) findViewById(R.id.rlSelect3);
		ivDel1 = (ImageView) findViewById(R.id.ivDel1);
		ivDel2 = (ImageView) findViewById(R.id.ivDel2);
		ivDel3 = (ImageView) findViewById(R.id.ivDel3);
		ivDel1.setOnClickListener(this);
		ivDel2.setOnClickListener(this);
		ivDel3.setOnClickListener(this);

		init();
		initMenber();
	}

	/**
	 * Starts the doctor details task (3), the member list task (2) only when MyGlobal.arrayMember
	 * is empty, and the initVideo task (4). Each task shows the wait indicator, and the doctor
	 * label and member name are filled in later by onPostExecute.
	 */
	public void init() {
		new ServerConnection(3).execute();
		if (MyGlobal.arrayMember.size() == 0) {
			new ServerConnection(2).execute();
		} else {
			initMenber();
		}
		toInitVideo();
	}

	/**
	 * Runs after task 3 succeeds. A missing or literal "null" price is written back on the shared
	 * doctor as "0", so the price label never reads null.
	 */
	private void initDoctorMsg() {
		if (doctor.getVideoPrice() == null
				|| "null".equals(doctor.getVideoPrice())) {
			doctor.setVideoPrice("0");
		}

		tvVidelDoctor.setText(getString(R.string.vf_videl_doctor)
				+ doctor.getName() + "  " + doctor.getHospital() + "  "
				+ doctor.getOffice());
		tvPrice.setText(doctor.getVideoPrice()
				+ getString(R.string.vf_videl_price));
	}

	/**
	 * Copies member names into members for the choice dialog and shows the one at
	 * MyGlobal.currentMemberPosition. With an empty list, both members and the label are left
	 * unchanged.
	 */
	private void initMenber() {
		ArrayList<Member> arrayMenber = MyGlobal.arrayMember;
		int size = arrayMenber.size();
		if (size != 0) {
			members = new String[size];

			for (int i = 0; i < size; i++) {
				Member m = arrayMenber.get(i);
				members[i] = m.getName();
			}
			currentMemPosition = MyGlobal.currentMemberPosition;
			tvMemberName.setText(members[currentMemPosition]);
		}

	}

	private void toInitVideo() {
		new ServerConnection(4).execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.llToGetPic:
			// Tapping the picker panel itself closes it without choosing a picture.
			llToGetPic.setVisibility(View.GONE);
			break;
		case R.id.buttonPic:
			pickPhoto();
			llToGetPic.setVisibility(View.GONE);
			break;
		case R.id.buttonC:
			takePhoto();
			llToGetPic.setVisibility(View.GONE);
			break;
		case R.id.buttonSelectPic:
			// The panel opens only while a slot is free. With all three paths set, a toast is
			// shown instead.
			if (picPath1 != null && picPath2 != null && picPath3 != null) {
				Toast.makeText(this, "一次最多上传3张图片，请删除一张", Toast.LENGTH_LONG)
						.show();
			} else {
				llToGetPic.setVisibility(View.VISIBLE);
			}

			break;

		case R.id.ivDel1:
			// Clearing the path frees the slot for the next picture, and hiding the row and
			// dropping its bitmap keeps the screen in step with it.
			picPath1 = null;
			rlSelect1.setVisibility(View.GONE);
			ivSelectPic1.setImageBitmap(null);

			break;
		case R.id.ivDel2:
			picPath2 = null;
			rlSelect2.setVisibility(View.GONE);
			ivSelectPic2.setImageBitmap(null);

			break;
		case R.id.ivDel3:
			picPath3 = null;
			rlSelect3.setVisibility(View.GONE);
			ivSelectPic3.setImageBitmap(null);
			break;
		case R.id.tvMemberName:
			// The dialog opens with currentMemPosition checked, and MyRadioOnClick applies the
			// choice.
			AlertDialog adMem = new AlertDialog.Builder(this).setTitle("选择家庭成员")
					.setSingleChoiceItems(members, currentMemPosition,
							new MyRadioOnClick()).create();
			adMem.show();
			break;
		case R.id.buttonNext:
			toSendQ();
			break;

		}
	}

	/**
	 * arg1 is the tapped row, which is also the index into MyGlobal.arrayMember because members is
	 * built in the same order.
	 */
	class MyRadioOnClick implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			arg0.dismiss();
			currentMemPosition = arg1;
			tvMemberName.setText(members[currentMemPosition]);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results leave every slot unchanged, and a cancelled camera's empty entry is
		// removed. For a camera result, photoUri is the address that takePhoto reserved.
		if (resultCode == Activity.RESULT_OK) {
			// Only the gallery returns its picture in data. The camera writes to the entry that
			// takePhoto reserved, so data is not read on that path.
			if (requestCode == VideoFirstActivity.SELECT_PIC_BY_PICK_PHOTO) {
				if (data == null) {
					Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
					return;
				}
				photoUri = data.getData();
				if (photoUri == null) {
					Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
					return;
				}
			}
			String[] pojo = { MediaStore.Images.Media.DATA };
			// Looks up the file path behind photoUri in the DATA column. The path drives the
			// duplicate check and the upload, while the Uri is used for the thumbnail.
			Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
			picPath = null;
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
				picPath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
				// The cursor from managedQuery is managed by the activity, and it is closed by
				// hand only below Ice Cream Sandwich.
				if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					cursor.close();
				}
			}
			// A picture with no file path can't be uploaded.
			if (picPath == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}

			try {
				// Comparing paths stops one file from filling two slots. For example, picking
				// again the gallery image already in slot 1 shows a toast and changes nothing.
				if (picPath.equals(picPath1) || picPath.equals(picPath2)
						|| picPath.equals(picPath3)) {
					Toast.makeText(this, "已经选择了该图片", Toast.LENGTH_LONG).show();
					return;
				}
				// If ImgUtil.zoomBitmap throws IOException, no slot changes and the catch below
				// shows a toast.
				Bitmap bmp = ImgUtil.zoomBitmap(getContentResolver(), photoUri, 55, 55);

				// Fills the first empty slot, clearing the old image before setting the new one.
				// If all three slots are full, nothing is stored.
				if (picPath1 == null) {
					rlSelect1.setVisibility(View.VISIBLE);
					ivSelectPic1.setImageBitmap(null);
					ivSelectPic1.setImageBitmap(bmp);
					picPath1 = picPath;
				} else if (picPath2 == null) {
					rlSelect2.setVisibility(View.VISIBLE);
					ivSelectPic2.setImageBitmap(null);
					ivSelectPic2.setImageBitmap(bmp);
					picPath2 = picPath;
				} else if (picPath3 == null) {
					rlSelect3.setVisibility(View.VISIBLE);
					ivSelectPic3.setImageBitmap(null);
					ivSelectPic3.setImageBitmap(bmp);
					picPath3 = picPath;
				}
			} catch (IOException e) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			super.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == VideoFirstActivity.SELECT_PIC_BY_TACK_PHOTO) {
			getContentResolver().delete(photoUri, null, null);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this screen; its photo is found again through photoUri.
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		photoUri = savedInstanceState.getParcelable("photoUri");
	}

	/**
	 * Reserves an empty MediaStore image entry and passes its Uri as EXTRA_OUTPUT, so the camera
	 * writes the photo there and onActivityResult finds it through photoUri. This needs mounted
	 * external storage; otherwise only a toast is shown.
	 */
	private void takePhoto() {
		if (isHasSdcard()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			photoUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, VideoFirstActivity.SELECT_PIC_BY_TACK_PHOTO);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, VideoFirstActivity.SELECT_PIC_BY_PICK_PHOTO);
	}

	/**
	 * True only for MEDIA_MOUNTED. Any other state, such as read-only or removed storage, gives
	 * false.
	 */
	public boolean isHasSdcard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uploads (task 1) when the trimmed text is non-empty and the member list is loaded, or when
	 * any slot holds a non-empty path. Otherwise it opens the call at once. For example, blank
	 * text with slot 2 filled still uploads.
	 */
	private void toSendQ() {
		content = etExplain.getText().toString().trim();
		if (content != null && content.length() > 0 && members != null) {
			new ServerConnection(1).execute();
		} else {
			if ((picPath1 != null && picPath1.length() > 0)
					|| (picPath2 != null && picPath2.length() > 0)
					|| (picPath3 != null && picPath3.length() > 0)) {
				new ServerConnection(1).execute();
			} else {
				toVideo();
			}
		}

	}

	/**
	 * The doctor is handed over through VideoCallActivity's static field, not through the Intent.
	 */
	private void toVideo() {
		Intent intent = new Intent();
		VideoCallActivity.doctor = doctor;
		intent.setClass(this, VideoCallActivity.class);
		startActivity(intent);
	}

	/**
	 * One AsyncTask for four requests chosen by flag: 1 uploads, 2 loads members, 3 loads doctor
	 * details and 4 runs initVideo. onPostExecute hides the wait indicator, then either toasts msg
	 * or runs that flag's follow-up; flag 4 has no follow-up.
	 */
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		/**
		 * Starts as true and is cleared only when the request returns without throwing. Any
		 * exception leaves it true, and msg then holds that exception's message.
		 */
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
					// files[i] holds the copy for slot i+1. Empty slots leave null entries in
					// their place.
					File[] files = new File[3];
					String newFilePath;
					if (picPath1 != null && picPath1.length() > 0) {
						// Writes a resized copy into saveSDPath, named with the slot number, a dot
						// and MyUtil.getLastFileName of the source; slot 2's copy starts with
						// "2.". The copy is uploaded, not the original.
						newFilePath = ImgUtil.getZoomImage(maxSize, picPath1,
								saveSDPath, "1."
										+ MyUtil.getLastFileName(new File(
												picPath1)));
						files[0] = new File(newFilePath);
					}
					if (picPath2 != null && picPath2.length() > 0) {
						newFilePath = ImgUtil.getZoomImage(maxSize, picPath2,
								saveSDPath, "2."
										+ MyUtil.getLastFileName(new File(
												picPath2)));
						files[1] = new File(newFilePath);
					}
					if (picPath3 != null && picPath3.length() > 0) {
						newFilePath = ImgUtil.getZoomImage(maxSize, picPath3,
								saveSDPath, "3."
										+ MyUtil.getLastFileName(new File(
												picPath3)));
						files[2] = new File(newFilePath);
					}

					// Sends the id of the member at currentMemPosition, the doctor's id, the text
					// and the three-entry file array.
					MyGlobal.netService.subForVideo(MyGlobal.arrayMember.get(
							currentMemPosition).getId(), doctor.getDoctorId(),
							content, files);
					break;
				case 2:
					MyGlobal.netService.getMenber();
					break;
				case 3:
					MyGlobal.netService.getDoctorParticular(doctor);
					break;
				case 4:
					initVideo();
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

			// The result is always null; the outcome travels through isError and msg.
			return null;
		}

		protected void onPostExecute(String[] result) {
			showWait(false);
			if (isError) {
				Toast.makeText(VideoFirstActivity.this, msg, Toast.LENGTH_LONG)
						.show();
			} else {
				switch (flag) {
				case 1:
					toVideo();
					break;
				case 2:
					initMenber();
					break;
				case 3:
					initDoctorMsg();
					break;
				}
				super.onPostExecute(result);
			}

		}
	}

}
