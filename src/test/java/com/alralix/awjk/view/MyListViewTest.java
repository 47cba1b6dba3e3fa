/*
 * Tests MyListView's pull header and refresh: the header sits at position 0 before the adapter's
 * rows, a long enough pull calls the refresh listener, and further pulls are ignored until
 * onRefreshComplete.
 */
package com.alralix.awjk.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.alralix.awjk.AppTestRunner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class MyListViewTest {

	private int refreshes;

	/**
	 * Builds a laid-out 320x480 list with three rows and a listener that counts refreshes in the
	 * field.
	 */
	private MyListView list() {
		MyListView lv = new MyListView(RuntimeEnvironment.getApplication(), null);
		lv.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
		lv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 320, 480);
		lv.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		return lv;
	}

	/**
	 * One gesture: down at y 10, move to 10 + distance, up there, 50 ms apart.
	 */
	private static void pull(MyListView lv, float distance) {
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 10 + distance, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
	}

	@Test
	public void headerRowComesFirstAndAPullRefreshes() {
		MyListView lv = list();
		lv.onRefreshComplete();
		// Four items: the header plus the three rows, so "a" moves to position 1.
		assertEquals(4, lv.getCount());
		assertEquals("a", lv.getItemAtPosition(1));

		pull(lv, 6);
		assertEquals("a short pull does not refresh", 0, refreshes);
		pull(lv, 900);
		assertEquals(1, refreshes);
		pull(lv, 900);
		assertEquals("no second refresh while one runs", 1, refreshes);
		lv.onRefreshComplete();
		pull(lv, 900);
		assertEquals(2, refreshes);
	}
}
