/*
 * Callback for AsyncImageLoader that sets the loaded drawable as the stored ImageView's image,
 * replacing its current one, the same as ImageCallBackImpl does.
 */
package com.alralix.awjk.service;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Puts a loaded picture on an ImageView as its image, in place of the placeholder image.
 */
public class ImageCallBackSrcImpl implements AsyncImageLoader.ImageCallback {
	private ImageView imageView;

	public ImageCallBackSrcImpl(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void imageLoaded(Drawable imageDrawable) {
		imageView.setImageDrawable(imageDrawable);
	}
}
