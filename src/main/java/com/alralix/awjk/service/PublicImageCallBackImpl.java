/*
 * Callback for AsyncImageLoader that removes the wait overlay once a picture arrives and hands the
 * drawable to the ImageTouchView, whose setImageDrawable fits the picture to the view again.
 */
package com.alralix.awjk.service;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.alralix.awjk.view.ImageTouchView;

/**
 * Shows a loaded picture in the picture viewer and hides the wait overlay.
 */
public class PublicImageCallBackImpl implements AsyncImageLoader.ImageCallback {
	private RelativeLayout rlWait;
	private ImageTouchView imageView;

	public PublicImageCallBackImpl(RelativeLayout rlWait, ImageTouchView imageView) {
		this.rlWait = rlWait;
		this.imageView = imageView;
	}

	@Override
	public void imageLoaded(Drawable imageDrawable) {
		// rlWait may be null, and then only the picture is set.
		if (rlWait != null) {
			rlWait.setClickable(false);
			rlWait.setVisibility(View.GONE);
		}
		imageView.setImageDrawable(imageDrawable);
	}
}
