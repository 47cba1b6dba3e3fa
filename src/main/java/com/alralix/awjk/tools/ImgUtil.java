/*
 * Picture helpers built on BitmapFactory's two-pass decode. A bounds-only pass reads the size,
 * then a power-of-two inSampleSize keeps the full decode small before the exact scaling.
 * getZoomImage writes its result to external storage, and scal uses it with a 1000 px limit for
 * uploads.
 */
package com.alralix.awjk.tools;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Scales pictures for upload and makes thumbnails.
 */
public class ImgUtil {

	/**
	 * 把图片缩到最长边不超过maxSize，保存到SD卡saveDir下的fileName，返回保存路径
	 */
	public static String getZoomImage(int maxSize, String srcPath, String saveDir, String fileName) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled. An unreadable file
		// leaves them negative, which the check below catches.
		BitmapFactory.decodeFile(srcPath, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		if (side <= 0) {
			throw new IOException("无法读取图片：" + srcPath);
		}
		// 先按2的倍数缩小读入，省内存
		int sample = 1;
		// Picks the largest power of two that keeps the longer side at least maxSize. For a
		// 3000x2000 picture and a limit of 1000, sample becomes 2, so 1500x1000 is read and then
		// scaled by 0.667 to 1000x667. maxSize must be positive.
		while (side / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(srcPath, opts);
		if (bmp == null) {
			throw new IOException("无法读取图片：" + srcPath);
		}
		side = Math.max(bmp.getWidth(), bmp.getHeight());
		if (side > maxSize) {
			float scale = (float) maxSize / side;
			// Math.max keeps very thin pictures at least 1 px on each side.
			bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
					Math.max(1, Math.round(bmp.getHeight() * scale)), true);
		}
		File dir = new File(Environment.getExternalStorageDirectory(), saveDir);
		dir.mkdirs();
		File out = new File(dir, fileName);
		// Uses PNG for .png names and JPEG at quality 80 otherwise. An existing file with the same
		// name is overwritten.
		Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		FileOutputStream fos = new FileOutputStream(out);
		try {
			bmp.compress(format, 80, fos);
		} finally {
			fos.close();
		}
		return out.getPath();
	}

	/**
	 * 压缩图片用于上传，返回压缩后的文件
	 */
	public static File scal(String path) throws IOException {
		if (path == null) {
			throw new IOException("没有图片");
		}
		// Sources with the same file name are written to the same output file.
		return new File(getZoomImage(1000, path, "awjk/upload/", new File(path).getName()));
	}

	/**
	 * 缩略图
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		if (bitmap == null) {
			return null;
		}
		// Scales to exactly w x h, so the aspect ratio can change.
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * uri所指图片的缩略图：先按2的倍数缩小读入，省内存；流用完即关
	 */
	public static Bitmap zoomBitmap(ContentResolver resolver, Uri uri, int w, int h) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The stream is opened twice, once for the bounds and once for the pixels, because the
		// first pass uses it up.
		InputStream in = resolver.openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
		int sample = 1;
		// Stops before either side would drop below w or h. For example, 1600x1200 shrunk to
		// 200x200 is read at sample 4 as 400x300 and then scaled. A failed decode gives null.
		while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		in = resolver.openInputStream(uri);
		try {
			return zoomBitmap(BitmapFactory.decodeStream(in, null, opts), w, h);
		} finally {
			in.close();
		}
	}
}
