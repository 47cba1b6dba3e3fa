/*
 * ViewPager subclass with only the inflation constructor; it behaves exactly like ViewPager.
 */
package com.alralix.awjk.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The main screen's tip pager.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
