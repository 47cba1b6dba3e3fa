package com.alralix.awjk.service;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Puts a loaded picture on an ImageView: as its background, over the placeholder background, or
 * with src true as its image, in place of the placeholder image.
 */
public class ImageCallBackImpl implements AsyncImageLoader.ImageCallback {
	private ImageView imageView;
	private boolean src = false;

	public ImageCallBackImpl(ImageView imageView) {
		this.imageView = imageView;
	}

	public ImageCallBackImpl(ImageView imageView, boolean src) {
		this.imageView = imageView;
		this.src = src;
	}

	@Override
	public void imageLoaded(Drawable imageDrawable) {
		if (src) {
			imageView.setImageDrawable(imageDrawable);
		} else {
			imageView.setBackgroundDrawable(imageDrawable);
		}
	}
}
