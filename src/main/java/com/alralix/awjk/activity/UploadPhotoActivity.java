/*
 * Lets the user add a picture to the shared upload list, either from the gallery or from a new
 * camera shot, and shows the list in a grid. Clicking the overlay's buttons starts the picker or
 * the camera; onActivityResult then resolves the image's file path, decodes a 100x100 thumbnail
 * and inserts a MyUpload entry into MyGlobal.arrayUploadFile before refreshing the grid. photoUri
 * is the state shared between takePhoto and onActivityResult, and it is kept across recreation
 * through the saved instance state.
 */
package com.alralix.awjk.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alralix.awjk.activity.R;
import com.alralix.awjk.activity.adapter.SelectPicAdapter;
import com.alralix.awjk.entity.MyUpload;
import com.alralix.awjk.tools.ImgUtil;
import com.alralix.awjk.tools.MyGlobal;

import java.io.IOException;
import java.io.InputStream;

public class UploadPhotoActivity extends PublicActivity {
	
	public GridView 	gvSelectPic;			//显示图片的视图
	public int		maxPic = 8;				//可添加图片的最大数
	
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;	//拍照
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;	//相册
	
	public Uri  photoUri;						//图片的全路径
	
	public Button buttonPic,buttonC;
	public SelectPicAdapter spa;
	public String picPath;		//图片文件路径
	public LinearLayout llToGetPic;		//选择窗口的布局
	
	/**
	 * Binds the grid, both buttons and the overlay when a subclass sets its layout, so that layout
	 * must contain all four ids or the listener calls fail on a null view.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		gvSelectPic = (GridView) findViewById(R.id.gvSelectPic);
		buttonPic = (Button) findViewById(R.id.buttonPic);
		buttonC = (Button) findViewById(R.id.buttonC);
		buttonPic.setOnClickListener(this);
		buttonC.setOnClickListener(this);
		llToGetPic = (LinearLayout) findViewById(R.id.llToGetPic);	//选择获取图片方式布局
		llToGetPic.setOnClickListener(this);
	}
	/**
	 * @Title: toGetPhoto 
	 * @Description: 选择获取图片方式
	 */
	public void toGetPhoto(){
		// The overlay is null until setContentView has run with a layout that has it.
		if(llToGetPic == null){
			Toast.makeText(this, "无法加载布局", Toast.LENGTH_SHORT).show();
		}else{
		llToGetPic.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * @Title: initGridView 
	 * @Description: 初始化显示图片的gridview
	 */
	public void initGridView(){
		// Creates the adapter once, attaches it on the first call and afterwards only tells it the
		// list changed.
		if(spa == null){
				spa = new SelectPicAdapter(this);
		}
		if(gvSelectPic.getAdapter() == null){
			gvSelectPic.setAdapter(spa);
		}else{
			spa.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// Every choice hides the overlay, and the click still goes on to the parent's handler
		// afterwards.
		switch (v.getId()) {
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
		default:
			break;
		}
		super.onClick(v);
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK ){	//返回成功
			if(requestCode == SELECT_PIC_BY_PICK_PHOTO ){	//相册返回
				if(data == null){
					Toast.makeText(UploadPhotoActivity.this, "选择图片文件出错", Toast.LENGTH_LONG).show();
					return;
				}
				photoUri = data.getData();
				if(photoUri == null ){
					Toast.makeText(UploadPhotoActivity.this, "选择图片文件出错", Toast.LENGTH_LONG).show();
					return;
				}
			}

			String[] pojo = {MediaStore.Images.Media.DATA};
			// Looks up the file path stored in the media database's DATA column for the chosen
			// URI.
			Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
			picPath = null;
			if(cursor != null ){
				int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
				picPath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
				// On versions before Ice Cream Sandwich the cursor is closed here; otherwise it is
				// left to the activity's managed-query handling.
				if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
					cursor.close();
					}
				
			}
			// A picture with no file path can't be uploaded.
			if(picPath == null ){
				Toast.makeText(UploadPhotoActivity.this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}

			InputStream iStream = null;
			try{
				iStream = getContentResolver().openInputStream(photoUri);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass only reads the dimensions, which consumes the stream, so it is
				// reopened before the real decode.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(iStream, null, options);
				int imgWidth = options.outWidth;
				int imgHeight = options.outHeight;
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = false;
				// Either side over 800 asks the decoder for subsampling by 10; for example
				// 1200x600 qualifies because its width exceeds 800, while 800x800 is decoded at
				// full size.
				if(imgWidth > 800 || imgHeight >800 ){
					opt.inSampleSize = 10;
				}
				iStream.close();
				iStream = getContentResolver().openInputStream(photoUri);
				Bitmap bitmap = BitmapFactory.decodeStream(iStream, null, opt);
				// Only a 100x100 thumbnail is kept in memory. The full file is referenced through
				// picPath.
				bitmap = ImgUtil.zoomBitmap(bitmap, 100, 100);
				MyUpload imgInfo = new MyUpload();
				imgInfo.setBmp(bitmap);
				imgInfo.setFilePath(picPath);
				// Inserts before the current last element: with 3 entries the new one goes to
				// index 2 and the old last moves to 3; an empty list clamps to index 0.
				int fileNumber = MyGlobal.arrayUploadFile.size() - 1;
				if (fileNumber < 0){
					fileNumber = 0;
				}
			
				MyGlobal.arrayUploadFile.add(fileNumber, imgInfo);
				
				initGridView();
				
			}catch(Exception e){
				Toast.makeText(UploadPhotoActivity.this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}finally{
				if(iStream != null){
					try {
						iStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// Reached only when no error path returned early.
			super.onActivityResult(requestCode, resultCode, data);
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
	 * @Title: takePhoto 
	 * @Description: 动态调用相机去拍照,这里不能将拍好的图片实时显示，需要保存至SD卡的情况下，相机应用与取图片
	 * 			应用存在跳转拍照情况，故onActivityResult中得到的信息应该是相机应用的信息，即无法得到拍照后的图片路径，
	 * 			所以要想在onActivityResult中得到拍照图片，必须在onActivityResult返回之前指定一个路径（手机SD卡中的某个路径），
	 * 			返回后根据这个路径就可以知道拍照的图片所在的位置了。
	 */
	private void takePhoto() {
		if(isHasSdcard() == true ){
			Intent cameraIntent  = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	//拍照动作
			ContentValues contentValue = new ContentValues();													//指定图片存放地址
			// Inserts an empty media row so the camera has a URI to write its photo to, since the
			// result intent carries no path.
			photoUri = UploadPhotoActivity.this.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValue);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(cameraIntent , SELECT_PIC_BY_TACK_PHOTO);
		}else{
			Toast.makeText(UploadPhotoActivity.this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * @Title: pickPhoto 
	 * @Description: 从相册中选取图片
	 */
	private void pickPhoto() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pickIntent, SELECT_PIC_BY_PICK_PHOTO);
	}
	
	/**
	 * True only when external storage is mounted.
	 */
	public boolean isHasSdcard(){
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)){
			return true;
		}
		return false;
	}
	
	
}
