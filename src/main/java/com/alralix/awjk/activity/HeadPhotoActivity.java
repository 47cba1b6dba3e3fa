/*
 * Lets the user pick a head photo from the gallery or take one with the camera, crops it square,
 * saves it to a fixed file and uploads it. Either source leads to startPhotoZoom. The crop result
 * arrives as a bitmap, which getImage shows and writes to savePath; the upload task then sends
 * that file. On success the activity returns the server's file name under "photoName" with result
 * code WebActivity.SUCCESS_UPLOAD_PHOTO and closes. photoUri and bmp carry state from one step to
 * the next, so each step depends on the one before it.
 */
package com.alralix.awjk.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alralix.awjk.exception.MyException;
import com.alralix.awjk.tools.MyGlobal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;

/**
 * 头像上传类
 * <p>通过拍照和选择本地照片</p>
 * <p>截取图片，保存后上传</p>
 */


public class HeadPhotoActivity extends PublicActivity {    
    //通过onActivityResult的requestCode进行判断，这里定义请求码常量     
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;   
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2; 
    public static final int GET_PHOTO = 3;
    
    private ImageView ivHeadPhoto;
    private Button buttonUpload, buttonCancel, buttonPic, buttonC;
    private LinearLayout llToGetPic;
    /**
     * Holds the camera's target entry or the picked image; both feed the crop, and the value is
     * saved across recreation.
     */
    private Uri photoUri; 
    /**
     * Under the external storage root. getImage writes the cropped photo there and the upload
     * reads it back.
     */
    public String savePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "awjk/upload/headPhoto.png";
    /**
     * The cropped image. It is non-null only after getImage has written it to savePath, and it
     * gates the upload button.
     */
    private Bitmap bmp;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_head_photo);
		setTitle(getString(R.string.hp_title));
		
		ivHeadPhoto = (ImageView) findViewById(R.id.ivHeadPhoto);
		buttonUpload = (Button) findViewById(R.id.buttonUpload);
		buttonCancel = (Button) findViewById(R.id.buttonCancel);
		
		llToGetPic = (LinearLayout) findViewById(R.id.llToGetPic);
		llToGetPic.setOnClickListener(this);
		// The chooser starts open. Tapping the panel itself closes it, and each source button
		// closes it after launching its picker.
		llToGetPic.setVisibility(View.VISIBLE);
		buttonPic = (Button) findViewById(R.id.buttonPic);
		buttonC = (Button) findViewById(R.id.buttonC);
		buttonPic.setOnClickListener(this);
		buttonC.setOnClickListener(this);
		
		buttonUpload.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buttonUpload:
				// bmp is set only by a crop that getImage saved; until then, upload shows the
				// picture source chooser again.
				if(bmp == null){
					llToGetPic.setVisibility(View.VISIBLE);
					return;
				}
				// The upload reads the file at savePath, not bmp.
				new ServerConnection(1).execute();
				break;
			case R.id.buttonCancel:
				finish();
				break;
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
		}
		super.onClick(v);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
        //只处理成功返回的结果（取消的拍照只删掉为它建的空条目）
        if (resultCode == RESULT_OK) {   
            switch (requestCode) {                  
                case SELECT_PIC_BY_PICK_PHOTO:                     
                    // A gallery result needs a returned Uri; without one the crop is skipped.
                    if (data == null) {   
                        Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG)   
                                .show();   
                        return;   
                    }   
                    photoUri = data.getData();   
                    if (photoUri == null) {   
                        Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG)   
                                .show();   
                        return;   
                    }                     
                // The gallery case has no break and falls into this one, so both sources crop
                // photoUri: the camera's own entry or the picked image.
                case SELECT_PIC_BY_TACK_PHOTO:   
                	startPhotoZoom(photoUri);
                    break;   
                // The crop returns its bitmap in the extras because startPhotoZoom asked for
                // return-data.
                case GET_PHOTO:  
                	getImage(data);
                	break;   
            }   
            // The superclass is called only for successful results.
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
        // Restored before the camera result is delivered, so onActivityResult can crop or delete
        // the same entry.
        photoUri = savedInstanceState.getParcelable("photoUri");
    }
	
	/*
	 * 拍照获取图片
	 */
    private void takePhoto() {   
        //执行拍照前，应该先判断SD卡是否存在   
        String SDState = Environment.getExternalStorageState();   
        // Without mounted external storage, no entry is inserted and no camera starts.
        if (SDState.equals(Environment.MEDIA_MOUNTED)) {   
      
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
            // 在媒体库中新建一条图片记录，拍下的照片写入该uri
            ContentValues values = new ContentValues();
            // An empty values set makes a new blank media entry. The camera fills it, and a
            // cancelled capture has it deleted in onActivityResult.
            photoUri = this.getContentResolver().insert(  
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);   
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);  
            this.startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);   
  
        } else {   
            Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();   
        }   
    }   

    /*
     * 从相册获取图片
     */
    private void pickPhoto() {   
        Intent intent = new Intent(Intent.ACTION_PICK,   
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);   
        this.startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);   
    }   
    
	/*
     * 判断sdcard是否被挂载
     */
    public boolean isHasSdcard() {
        // True only when the external storage state is MEDIA_MOUNTED, the same test takePhoto
        // makes.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 直接选择图片并进行剪裁
     */
    public void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a 1:1 crop scaled to 320 by 320 pixels, returned in the
        // result's extras under "data".
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // 裁剪宽高比
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪图片大小
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        // 是否返回bitmap对象
        intent.putExtra("return-data", true);
        startActivityForResult(intent, GET_PHOTO);
    }
 
    private void getImage(Intent data){
    	// Without extras nothing changes, and bmp keeps its previous value.
    	Bundle extras = data.getExtras();
        if (extras != null) {
        	// 取得裁剪后的图片做显示
        	bmp = extras.getParcelable("data");
        	
        	ivHeadPhoto.setImageBitmap(bmp);

        	// 保存到SDCard
        	File f = new File(savePath);
        	// mkdirs also makes a directory named after the file. Deleting that last directory
        	// leaves the parent folders in place, so the stream can then create the file.
        	f.mkdirs();
        	if (f.exists()) {
    			f.delete();
    		}
        	try {
	            FileOutputStream out = new FileOutputStream(f);
	            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
	            out.flush();
	            out.close();
        	} catch (FileNotFoundException e) {
        		 // A failed write clears bmp, so the upload button reopens the chooser instead of
        		 // sending.
        		 bmp = null;
        		 e.printStackTrace();
        	} catch (IOException e) {
        		 bmp = null;
        		 e.printStackTrace();
        	}
    	}
    }

    class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		/**
		 * fileName holds the server's reply and becomes the photoName extra.
		 */
		private String msg = "未知错误", fileName="";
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
		protected String[] doInBackground(Void... arg0) {
			try {
				fileName = MyGlobal.netService.uploadHeadPhoto(new File(savePath));
				// Cleared only when the upload returns. Each catch below keeps the flag set and
				// keeps the exception message for the toast.
				isError = false;
			} catch (IOException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			} catch (JSONException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			} catch (MyException e){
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
				Toast.makeText(HeadPhotoActivity.this, msg, Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent();  
		        Bundle bundle = new Bundle();  
		        bundle.putString("photoName", fileName);  
		        intent.putExtras(bundle);
		        // Returns the custom result code WebActivity.SUCCESS_UPLOAD_PHOTO, not RESULT_OK,
		        // with the file name in the extras.
		        HeadPhotoActivity.this.setResult(WebActivity.SUCCESS_UPLOAD_PHOTO, intent);
		        finish();
				super.onPostExecute(result);
			}
		}
	}

}
