/*
 * Lets the user write a short text and attach up to three pictures, then sends them to the server
 * in one of four modes chosen by the "operType" extra: create a record, add an item to a record,
 * edit an existing item, or attach a question to a record. Pictures come from the gallery or
 * camera through onActivityResult and fill the first free of three slots, each held in a picPath
 * field. In edit mode the screen first loads the item through ServerConnection(5), and initQData
 * fills the text and slots from the result. Submitting checks the input in toSub, then runs
 * ServerConnection with the mode as its flag. That task uploads the text and the scaled local
 * pictures from getFiles, sets a result code and closes the screen.
 */
package com.alralix.awjk.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alralix.awjk.entity.QuestionContent;
import com.alralix.awjk.exception.MyException;
import com.alralix.awjk.service.ImageCallBackImpl;
import com.alralix.awjk.tools.ImgUtil;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.tools.MyUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class HealthRecordActivity extends PublicActivity {
	// 以拍照的方式添加图片
	public final static int SELECT_PIC_BY_TACK_PHOTO = 1;
	// 以从文件中选择图片
	public final static int SELECT_PIC_BY_PICK_PHOTO = 2;

	private EditText etDes, etTitle;
	private Button buttonSelectPic, buttonPic, buttonC, buttonSub;
	private ImageView ivSelectPic1, ivSelectPic2, ivSelectPic3, ivDel1, ivDel2,
			ivDel3;
	private RelativeLayout rlSelect1, rlSelect2, rlSelect3;
	private LinearLayout llToGetPic;
	/**
	 * Written by the background task in flag 5 and read on the UI thread by initQData once that
	 * task has finished.
	 */
	private List<QuestionContent> qcs;
	/**
	 * The same value is passed as the ServerConnection flag on submit; flag 5 is used only for
	 * loading data.
	 */
	private int operType = 1;// 1=新建档案，2=增加档案项目，3=修改档案,4=创建问题并添加到健康档案中
	// 健康档案ID
	private String recordID = "", qID = "";
	/**
	 * Set by adding or deleting a picture and by editing loaded text; it is checked only in mode
	 * 3, to refuse a submit with no changes.
	 */
	private boolean isChange = false;
	// 删除图片的ID
	private String deletePhotoID = "";
	/**
	 * Size limit handed to ImgUtil.getZoomImage when local pictures are scaled for upload.
	 */
	private int maxSize = 1000;
	// 文本内容和标题
	private String content = "", etTitleText = "";
	// 存放网络获取的参考图id
	private String picID1, picID2, picID3, textID;
	// 保存到内存卡中的地址
	private String saveSDPath = "awjk/upload/";

	/** 拍照的Uri */
	private Uri photoUri;
	/** 图片存放路径 */
	private String picPath;
	/**
	 * Slot state for the three pictures: null means empty, otherwise a local file path or, for
	 * loaded items, a server URL; getFiles uploads only paths without "http".
	 */
	private String picPath1;
	private String picPath2;
	private String picPath3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_record);
		setTitle(getString(R.string.hr_title));
		Intent intent = getIntent();
		if (intent.getStringExtra("title") != null) {
			setTitle(intent.getStringExtra("title"));
		}
		// 获取操作类型
		operType = intent.getIntExtra("operType", 1);
		// 初始化控件
		etDes = (EditText) findViewById(R.id.etDes);
		etTitle = (EditText) findViewById(R.id.etTitle);

		buttonSelectPic = (Button) findViewById(R.id.buttonSelectPic);
		buttonPic = (Button) findViewById(R.id.buttonPic);
		buttonC = (Button) findViewById(R.id.buttonC);
		buttonSub = (Button) findViewById(R.id.buttonSub);

		// The activity is the listener for all these views; onClick tells them apart by view id.
		buttonSelectPic.setOnClickListener(this);
		buttonPic.setOnClickListener(this);
		buttonC.setOnClickListener(this);
		buttonSub.setOnClickListener(this);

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

		llToGetPic = (LinearLayout) findViewById(R.id.llToGetPic);
		llToGetPic.setOnClickListener(this);
		// Runs after the views are bound, because init hides etTitle and may start loading data.
		init();
	}

	/**
	 * Modes 2 and 4 need a "recordID" extra and mode 3 needs "qID"; only mode 1 shows the title
	 * field.
	 */
	public void init() {
		Intent intent = getIntent();
		switch (operType) {
		case 2:// 添加健康档案项目
			recordID = intent.getStringExtra("recordID");
			if (recordID == null) {
				finish();
			}
			etTitle.setVisibility(View.GONE);
			break;
		case 3:// 更新档案项目
			qID = intent.getStringExtra("qID");
			if (qID == null) {
				finish();
			}
			etTitle.setVisibility(View.GONE);
			// Loads the item's existing text and pictures; initQData runs when the load succeeds.
			new ServerConnection(5).execute();
			break;
		case 4:// 问题添加到健康档案
			recordID = intent.getStringExtra("recordID");
			if (recordID == null) {
				finish();
			}
			etTitle.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The chooser panel covers the screen, so tapping it outside the buttons just hides it.
		case R.id.llToGetPic:
			llToGetPic.setVisibility(View.GONE);
			break;
		case R.id.buttonPic:
			// 从文件中选择点击事件
			pickPhoto();
			llToGetPic.setVisibility(View.GONE);
			break;
		case R.id.buttonC:
			// 拍照点击事件
			takePhoto();
			llToGetPic.setVisibility(View.GONE);
			break;
		case R.id.buttonSelectPic:
			// 提示用户选择图片方式
			if (picPath1 != null && picPath2 != null && picPath3 != null) {
				Toast.makeText(this, "一次最多上传3张图片，请删除一张",
						Toast.LENGTH_LONG).show();
				return;
			} else {
				llToGetPic.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ivDel1:
			// 删除图片1
			if (picID1 != null && picID1.length() > 0) {
				isChange = true;
				if (deletePhotoID.length() > 0) {
					deletePhotoID += "|" + picID1;
				} else {
					deletePhotoID = picID1;
				}
				picID1 = null;
			}
			picPath1 = null;
			rlSelect1.setVisibility(View.GONE);
			ivSelectPic1.setImageBitmap(null);
			break;
		case R.id.ivDel2:
			// 删除图片2
			if (picID2 != null && picID2.length() > 0) {
				isChange = true;
				if (deletePhotoID.length() > 0) {
					deletePhotoID += "|" + picID2;
				} else {
					deletePhotoID = picID2;
				}
				picID2 = null;
			}
			picPath2 = null;
			rlSelect2.setVisibility(View.GONE);
			ivSelectPic2.setImageBitmap(null);
			break;
		case R.id.ivDel3:
			// 删除图片3
			if (picID3 != null && picID3.length() > 0) {
				isChange = true;
				if (deletePhotoID.length() > 0) {
					deletePhotoID += "|" + picID3;
				} else {
					deletePhotoID = picID3;
				}
				picID3 = null;
			}
			picPath3 = null;
			rlSelect3.setVisibility(View.GONE);
			ivSelectPic3.setImageBitmap(null);
			break;
		case R.id.buttonSub:
			// 提交事件
			toSub();
			break;
		}
		// Every click, handled here or not, is then passed on to PublicActivity.
		super.onClick(v);
	}

	/** 提交数据 */
	private void toSub() {
		// The title is required only in mode 1, the description in modes 1, 2 and 4, and mode 3
		// needs at least one change.
		etTitleText = etTitle.getText().toString().trim();
		content = etDes.getText().toString().trim();
		// 操作类型为新建时,提交则需要填写标题
		if (operType == 1 && (etTitleText == null || etTitleText.length() == 0)) {
			Toast.makeText(this, "请填写标题", Toast.LENGTH_LONG).show();
			return;
		}
		// 否则需要填写描述
		else if (operType == 1 || operType == 2 || operType == 4) {
			if (content == null || content.length() == 0) {
				Toast.makeText(this, "请填写简要的描述", Toast.LENGTH_LONG).show();
				return;
			}
		}
		// 最后判断是否进行了修改
		if (operType == 3 && !isChange) {
			Toast.makeText(HealthRecordActivity.this, "没有做任何修改", Toast.LENGTH_LONG)
					.show();
			return;
		}
		// Modes 1 to 4 match the task flags one to one, so the mode picks the network call.
		new ServerConnection(operType).execute();
	}

	// 返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera leaves its empty entry, which is removed. Other cancelled or failed
		// results are ignored, and super is called only on RESULT_OK.
		if (resultCode == RESULT_OK) {
			// For the camera, photoUri was already set in takePhoto; for the gallery it comes from
			// the returned intent.
			if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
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

			// The DATA column gives the picture's file path, which is used for the duplicate check
			// and later for scaling.
			String[] pojo = { MediaStore.Images.Media.DATA };

			Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
			picPath = null;
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
				// An empty cursor leaves picPath null, which is reported as an error below.
				picPath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
				// On Ice Cream Sandwich and later the managed cursor is left for the activity to
				// handle.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					cursor.close();
				}
			}
			// A picture with no file path can't be uploaded.
			if (picPath == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
			try {
				// The same file may not fill two slots.
				if (picPath.equals(picPath1) || picPath.equals(picPath2)
						|| picPath.equals(picPath3)) {
					Toast.makeText(this, "已经选择了该图片", Toast.LENGTH_LONG).show();
					return;
				}
				// A 55 by 55 thumbnail is shown; the full file is scaled again only on upload.
				Bitmap bmp = ImgUtil.zoomBitmap(getContentResolver(), photoUri, 55, 55);
				// Slots are filled in order 1, 2, 3, so a freed slot is reused first.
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
				isChange = true;
			} catch (IOException e) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			super.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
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
	 * Inserts an empty MediaStore row and asks the camera to write into it through EXTRA_OUTPUT,
	 * so the full-size photo lands there; photoUri keeps the row for onActivityResult.
	 */
	private void takePhoto() {
		if (isHasSdcard()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 用于保存调用相机拍照后所生成的文件，这样拍出的图为原图，无需进行原图获取
			ContentValues values = new ContentValues();
			photoUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * True only for the MEDIA_MOUNTED state, so read-only or missing storage counts as absent.
	 */
	public boolean isHasSdcard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	// 从相册中选择图片
	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	/**
	 * Attached only after initQData has set the loaded text, so filling the field does not count
	 * as a change.
	 */
	class MyTextWatcher implements TextWatcher {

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

	/**
	 * 获取图片
	 * 
	 * @param url
	 * @param iv
	 */
	private void asyncImageView(String url, ImageView iv) {
		// A drawable returned now is shown at once; otherwise the view is left to the
		// ImageCallBackImpl given to the loader.
		if (url != null) {
			// 异步加载大图
			Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(
					url, new ImageCallBackImpl(iv));
			if (cachedImage != null) {
				iv.setImageDrawable(cachedImage);
			}
		}
	}

	/** 初始化档案数据 */
	private void initQData() {
		// No items means the record could not be read, so the screen closes.
		if (qcs == null || qcs.size() == 0) {
			Toast.makeText(HealthRecordActivity.this, "无法获取数据",
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		boolean isTextContent = false;
		for (int i = 0; i < qcs.size(); i++) {
			QuestionContent qc = qcs.get(i);
			// Data type "1" is the text item, and its id is kept as textID for the update call;
			// type "2" is a picture.
			if (qc.getDataType().equals("1")) {
				isTextContent = true;
				textID = qc.getId();
				etDes.setText(qc.getContent());
			} else if (qc.getDataType().equals("2")) {
				// 数据类型,图片
				if (picPath1 == null) {
					// Server pictures are stored as full URLs, so getFiles skips them, and their
					// ids are kept so deleting them can be reported.
					picPath1 = MyGlobal.getMyPicUrl + qc.getContent();
					picID1 = qc.getId();
					rlSelect1.setVisibility(View.VISIBLE);
					ivSelectPic1.setImageBitmap(null);
					asyncImageView(picPath1, ivSelectPic1);
				} else if (picPath2 == null) {
					picPath2 = MyGlobal.getMyPicUrl + qc.getContent();
					picID2 = qc.getId();
					rlSelect2.setVisibility(View.VISIBLE);
					ivSelectPic2.setImageBitmap(null);
					asyncImageView(picPath2, ivSelectPic2);
				} else if (picPath3 == null) {
					picPath3 = MyGlobal.getMyPicUrl + qc.getContent();
					picID3 = qc.getId();
					rlSelect3.setVisibility(View.VISIBLE);
					ivSelectPic3.setImageBitmap(null);
					asyncImageView(picPath3, ivSelectPic3);
				}
			}
		}
		// Without a text item the description field is hidden and no change watcher is attached.
		if (!isTextContent) {
			etDes.setVisibility(View.GONE);
		} else {
			etDes.addTextChangedListener(new MyTextWatcher());
		}
	}

	// 网络连接
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		/**
		 * Starts true, so only finishing the try block without an exception marks success.
		 */
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;// 1=新建档案，2=增加档案项目，3=修改档案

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
					MyGlobal.netService.subNewHealthRecord(etTitleText,
							content, getFiles());
					break;
				case 2:
					MyGlobal.netService.addToOldHealthRecord(recordID, content,
							getFiles());
					break;
				case 3:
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
				Toast.makeText(HealthRecordActivity.this, msg,
						Toast.LENGTH_LONG).show();
				// A failed mode 4 closes the screen; other modes stay open so the user can retry.
				if (flag == 4) {
					finish();
				}
			} else {
				// The bundle is empty; the result code alone tells the caller which operation
				// succeeded.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				switch (flag) {
				case 1:
					// 存入数据
					intent.putExtras(bundle);
					setResult(WebActivity.SUCCESS_CREATE_NEW_RECORD, intent);
					finish();
					break;
				case 2:
					// 存入数据
					intent.putExtras(bundle);
					setResult(WebActivity.SUCCESS_ADD_RECORD, intent);
					finish();
					break;
				case 3:
					// 存入数据
					intent.putExtras(bundle);
					setResult(WebActivity.SUCCESS_UPDATE_RECORD, intent);
					finish();
					break;
				case 4:
					// 存入数据
					intent.putExtras(bundle);
					setResult(WebActivity.SUCCESS_QUESTION, intent);
					finish();
					break;
				case 5:
					// Loading does not close the screen; it fills the form for editing.
					initQData();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * 获取图片,并以文件的形式返回
	 * 
	 * @return
	 * @throws IOException
	 */
	private File[] getFiles() throws IOException {
		File[] files = new File[3];
		String newFilePath;
		if (picPath1 != null && picPath1.length() > 0
				&& picPath1.indexOf("http") < 0) {
			// 获取缩放后的图片
			newFilePath = ImgUtil.getZoomImage(maxSize, picPath1, saveSDPath,
					"1." + MyUtil.getLastFileName(new File(picPath1)));
			files[0] = new File(newFilePath);
		}
		if (picPath2 != null && picPath2.length() > 0
				&& picPath2.indexOf("http") < 0) {
			// 获取缩放后的图片
			newFilePath = ImgUtil.getZoomImage(maxSize, picPath2, saveSDPath,
					"2." + MyUtil.getLastFileName(new File(picPath2)));
			files[1] = new File(newFilePath);
		}
		if (picPath3 != null && picPath3.length() > 0
				&& picPath3.indexOf("http") < 0) {
			// 获取缩放后的图片
			newFilePath = ImgUtil.getZoomImage(maxSize, picPath3, saveSDPath,
					"3." + MyUtil.getLastFileName(new File(picPath3)));
			files[2] = new File(newFilePath);
		}
		return files;
	}
}
