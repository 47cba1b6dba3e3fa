/*
 * Base screen for composing a submission with up to maxPic pictures, taken by camera or picked
 * from the album. The select button opens a source panel, and the chosen source is launched with
 * startActivityForResult. onActivityResult resolves the picture to a file path, builds a 100x100
 * thumbnail and appends a MyUpload to the shared MyGlobal.arrayUploadFile, which is cleared on
 * creation; the grid is then refreshed through initGridView. photoUri carries the camera's target
 * entry from takePhoto to onActivityResult and is kept across recreation by the saved-state pair.
 * SubmitIdeaActivity and SubmitQuestionActivity handle the send button and call super.onClick so
 * the picture buttons keep working.
 */
package com.alralix.awjk.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alralix.awjk.activity.adapter.SelectPicAdapter;
import com.alralix.awjk.entity.MyUpload;
import com.alralix.awjk.tools.ImgUtil;
import com.alralix.awjk.tools.MyGlobal;

import java.io.IOException;

public class SubmitActivity extends PublicActivity{
	public GridView gvSelectPic;
	public LinearLayout llUploadPicture,llSelectPic,llTitle;//连接选择图片的控件
	public SelectPicAdapter spa;
	/**
	 * Cap on the size of MyGlobal.arrayUploadFile, checked only when the select button is pressed.
	 */
	public int maxPic = 10;
	public Button buttonSelectPic,buttonPic,buttonC,buttonSendQ;//选择图片,相册,拍照,提交
	public LinearLayout llToGetPic;
	public Uri photoUri;
	public String picPath;// 选择图片的路径

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public final static int SELECT_PIC_BY_TACK_PHOTO = 1;// 拍照选择类型
	public final static int SELECT_PIC_BY_PICK_PHOTO = 2;// 手机相册中选择类型
	public EditText etDes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit);
		setTitle(getString(R.string.s_title));
		
		gvSelectPic = (GridView) findViewById(R.id.gvSelectPic);
		llUploadPicture = (LinearLayout) findViewById(R.id.llUploadPicture);
		llSelectPic = (LinearLayout) findViewById(R.id.llSelectPic);

		llTitle = (LinearLayout) findViewById(R.id.llTitle);
		buttonSelectPic = (Button) findViewById(R.id.buttonSelectPic);
		buttonPic = (Button) findViewById(R.id.buttonPic);
		buttonC = (Button) findViewById(R.id.buttonC);
		buttonSendQ = (Button) findViewById(R.id.buttonSendQ);
		buttonSelectPic.setOnClickListener(this);
		buttonPic.setOnClickListener(this);
		buttonC.setOnClickListener(this);
		buttonSendQ.setOnClickListener(this);
		llToGetPic = (LinearLayout) findViewById(R.id.llToGetPic);
		llToGetPic.setOnClickListener(this);
		etDes =(EditText) findViewById(R.id.etDes); 

		// init is private, so this calls this class's init even in subclasses, which then call
		// their own private init in their onCreate.
		init();

	}

	/* 方法名：init
	 * 功能: 初始化工作
	 * 参数: 无
	 * 返回值: 无
	 */
	private void init() {
		// Pictures left in the shared list by an earlier screen would otherwise count against
		// maxPic and be uploaded again.
		MyGlobal.arrayUploadFile.clear();
	}

	/* 方法名：isShowUploadFile
	 * 功能: 界面是否显示选择图片
	 * 参数: 显示与否
	 * 返回值: 无
	 */
	public void isShowUploadFile(boolean isShow) {
		if (isShow) {
			llUploadPicture.setVisibility(View.VISIBLE);
			llSelectPic.setVisibility(View.VISIBLE);
		} else {
			llUploadPicture.setVisibility(View.GONE);
			llSelectPic.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the source panel itself dismisses it without choosing a source.
		case R.id.llToGetPic:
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
			// With maxPic 10, ten chosen pictures keep the panel closed and show a toast, while
			// nine let it open for one more; the early return also skips super.onClick.
			if (MyGlobal.arrayUploadFile.size()>=maxPic) {
				Toast.makeText(this, "最多只能上传" + maxPic + "张图片",Toast.LENGTH_LONG).show();
				return;
			}
			llToGetPic.setVisibility(View.VISIBLE);
			break;
			
		default:
			break;
		}
		super.onClick(v);
	}
	
	/* 方法名：initGridView
	 * 功能: 将选择的图片显示在界面中
	 * 参数: 无
	 * 返回值: 无
	 */
	public void initGridView(){
		// The adapter is built once; the first call attaches it, and later calls only tell it that
		// the data changed.
		if (spa==null) {
			spa = new SelectPicAdapter(this);
		}
		if (gvSelectPic.getAdapter()==null) {
			gvSelectPic.setAdapter(spa);
		}else {
			spa.notifyDataSetChanged();
		}		
	}
	/*
	 * 功能：选择图片后的处理
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode==RESULT_OK) {
			// 相册选择图片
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
			// For the camera, photoUri is still the entry takePhoto inserted and the camera wrote
			// through EXTRA_OUTPUT, so only the album path takes it from data.
			String[] pojo = { MediaStore.Images.Media.DATA };
			// The query turns the content URI into a file path, which is what gets uploaded.
			Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
			picPath = null;
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
				picPath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
				// The managedQuery cursor is left open from ICE_CREAM_SANDWICH on and is closed
				// here only on older releases.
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
				// The bitmap is only a 100x100 thumbnail for the grid. If the stream cannot be
				// opened, nothing is added and a message says so.
				Bitmap bmp = ImgUtil.zoomBitmap(getContentResolver(), photoUri, 100, 100);
				MyUpload mu = new MyUpload();
				mu.setBmp(bmp);
				mu.setFilePath(picPath);
				
				MyGlobal.arrayUploadFile.add(mu);
				initGridView();
			} catch (IOException e) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			super.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
			// The camera was cancelled: its empty entry goes.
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
	
	/* 方法名：takePhoto
	 * 功能: 拍照
	 * 参数: 无
	 * 返回值: 无
	 */
	private void takePhoto(){
		// 执行拍照前，应该先判断SD卡是否存在
		if (isHasSdcard()) {
			// An empty MediaStore row is inserted first so the camera has a content URI to write
			// the photo into.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			photoUri = this.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
		
	}
	
	/* 方法名：pickPhoto
	 * 功能: 从手机相册中获取图片
	 * 参数: 无
	 * 返回值: 无
	 */
	private void pickPhoto(){
		// The album picker returns the chosen picture's content URI in the result intent's data.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}


	/* 方法名：isHasSdcard
	 * 功能: 判断是否有SD卡
	 * 参数: 无
	 * 返回值: 是否存在SD卡
	 */
	public boolean isHasSdcard() {
		// Only the MEDIA_MOUNTED state counts, so a read-only mount or a removed card returns
		// false.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

}
