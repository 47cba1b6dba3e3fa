/*
 * Callback for AsyncImageLoader that shows the loaded drawable as the ImageView's image, replacing
 * the image it had. Both constructors keep only the view.
 */
package com.alralix.awjk.service;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Puts a loaded picture on an ImageView as its image: drawn over the placeholder background, or,
 * where the placeholder is the image (the callers that pass src true), in its place.
 */
public class ImageCallBackImpl implements AsyncImageLoader.ImageCallback {
	private ImageView imageView;

	public ImageCallBackImpl(ImageView imageView) {
		this.imageView = imageView;
	}

	public ImageCallBackImpl(ImageView imageView, boolean src) {
		this.imageView = imageView;
	}

	@Override
	public void imageLoaded(Drawable imageDrawable) {
		imageView.setImageDrawable(imageDrawable);
	}
}
