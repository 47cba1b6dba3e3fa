/*
 * ImageView with the matrix scale type. fitCenter resets the matrix whenever the drawable or the
 * view size changes. At the start of each gesture, matrix is copied into savedMatrix, and every
 * move rebuilds matrix from that copy plus the offset or scale so far, so steps don't pile up.
 * mode tracks whether one finger is dragging, two are zooming, or neither, and moved decides
 * whether lifting the finger counts as a click. The screen sizes and mActivity only supply a size
 * before layout.
 */
package com.alralix.awjk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * A picture viewer: shows the picture fitted and centred, moves it with one finger and zooms it
 * with two. A tap without moving still reaches the click listener.
 */
public class ImageTouchView extends ImageView {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private Activity mActivity;
	private int screen_W, screen_H;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	private boolean moved = false;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	private int touchSlop;

	public ImageTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The distance a finger must move before a drag starts, so a slightly shaky tap still
		// counts as a click.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setScaleType(ScaleType.MATRIX);
		fitCenter();
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitCenter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	/**
	 * 图片缩放到整张可见并居中；未布局时用屏幕宽高
	 */
	private void fitCenter() {
		// super的构造方法会在本类字段初始化前调用setImageDrawable
		if (matrix == null) {
			return;
		}
		matrix.reset();
		Drawable d = getDrawable();
		// The size falls back from the laid-out view to the screen size given, then to the
		// activity's display.
		int w = getWidth() > 0 ? getWidth() : screen_W;
		int h = getHeight() > 0 ? getHeight() : screen_H;
		if ((w == 0 || h == 0) && mActivity != null) {
			w = mActivity.getWindowManager().getDefaultDisplay().getWidth();
			h = mActivity.getWindowManager().getDefaultDisplay().getHeight();
		}
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && w > 0 && h > 0) {
			// Takes the largest scale that fits both sides. A 2000x1000 picture in a 1080x1920
			// view scales by 0.54 to 1080x540 and moves down by (1920-540)/2 = 690. Without a
			// drawable or a size, the matrix stays the identity.
			float scale = Math.min((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
			matrix.postScale(scale, scale);
			matrix.postTranslate((w - d.getIntrinsicWidth() * scale) / 2, (h - d.getIntrinsicHeight() * scale) / 2);
		}
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			moved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers closer than 10 px give an unstable ratio, so no zoom starts.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
				// Setting moved here means a pinch never ends in a click.
				moved = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				float dx = event.getX() - start.x;
				float dy = event.getY() - start.y;
				// Once the finger passes touchSlop, the drag follows it from its first point,
				// including the distance already moved.
				if (moved || Math.hypot(dx, dy) > touchSlop) {
					moved = true;
					matrix.set(savedMatrix);
					matrix.postTranslate(dx, dy);
				}
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					// The scale is relative to the distance at the start of the pinch. 100 px
					// growing to 150 px gives 1.5, centred on the first midpoint.
					float scale = newDist / oldDist;
					matrix.set(savedMatrix);
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only a touch that never dragged or pinched reaches the click listener.
			if (!moved) {
				performClick();
			}
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting one of two fingers ends the gesture; the remaining finger does nothing until
			// a new touch begins.
			mode = NONE;
			break;
		}
		setImageMatrix(matrix);
		// Returning true keeps the view receiving the rest of the gesture.
		return true;
	}

	/**
	 * Needs two pointers. It is called only from POINTER_DOWN and from the ZOOM branch, which
	 * POINTER_UP ends.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.hypot(x, y);
	}
}
