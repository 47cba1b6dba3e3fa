/*
 * Custom page-indicator view. Its size and colours come from the FlowIndicator style attributes.
 * onMeasure asks for just the row of dots plus padding, and onDraw centres that row and gives the
 * dot at seletion its own colour.
 */
package com.alralix.awjk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alralix.awjk.activity.R;

/**
 * A row of count dots, one a page, with the selected page's dot in its own colour.
 */
public class FlowIndicator extends View {
	private int count;
	private float space;
	private float pointSize;
	private float radius;
	private int seletedColor;
	private int normalColor;
	private int seletion = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowIndicator);
		count = a.getInteger(R.styleable.FlowIndicator_count, 0);
		// Defaults are in pixels: an 8 px gap, 12 px dots and a radius of half the dot size.
		space = a.getDimension(R.styleable.FlowIndicator_space, 8);
		pointSize = a.getDimension(R.styleable.FlowIndicator_point_size, 12);
		radius = a.getDimension(R.styleable.FlowIndicator_point_radius, pointSize / 2);
		seletedColor = a.getColor(R.styleable.FlowIndicator_point_seleted_color, Color.WHITE);
		normalColor = a.getColor(R.styleable.FlowIndicator_point_normal_color, Color.GRAY);
		a.recycle();
	}

	/**
	 * 选中第index个点
	 */
	public void setSeletion(int index) {
		seletion = index;
		// An index outside 0..count-1 leaves every dot in normalColor.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Three 12 px dots with 8 px gaps want 3*12 + 2*8 = 52 px plus padding. The max stops
		// count 0 from giving a negative width.
		int w = (int) Math.ceil(count * pointSize + Math.max(0, count - 1) * space) + getPaddingLeft() + getPaddingRight();
		int h = (int) Math.ceil(pointSize) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// x starts at the centre of the first dot. With width 100 and the same three dots,
		// (100-52)/2 + 6 = 30, then 50 and 70.
		float x = (getWidth() - count * pointSize - Math.max(0, count - 1) * space) / 2 + pointSize / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == seletion ? seletedColor : normalColor);
			canvas.drawCircle(x, y, radius, paint);
			x += pointSize + space;
		}
	}
}
