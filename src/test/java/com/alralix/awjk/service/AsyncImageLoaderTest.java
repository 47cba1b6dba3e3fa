/*
 * Checks that AsyncImageLoader fetches a picture from the stub server and delivers it once through
 * the callback on the main looper, and that asking again for the same URL returns the cached
 * Drawable at once without calling back.
 */
package com.alralix.awjk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.Drawable;

import com.alralix.awjk.AppTestRunner;
import com.alralix.awjk.tools.MyGlobal;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import stubserver.State;

@RunWith(AppTestRunner.class)
public class AsyncImageLoaderTest {

	@Test
	public void downloadsOnceThenAnswersFromTheCacheWithoutCallingBack() throws Exception {
		final List<Drawable> called = new ArrayList<Drawable>();
		AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				called.add(imageDrawable);
			}
		};
		AsyncImageLoader loader = new AsyncImageLoader();
		String url = MyGlobal.getPicUrl + State.tips.get(0).pic;

		// The first request returns null and delivers later.
		assertNull(loader.loadDrawable(url, callback));
		// Polls up to 100 times 50 ms, about 5 s, idling the main looper each time so a posted
		// callback can run.
		for (int i = 0; i < 100 && called.isEmpty(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, called.size());
		assertNotNull(called.get(0));

		assertSame(called.get(0), loader.loadDrawable(url, callback));
		// Waits and idles again so any stray second callback would be counted.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals(1, called.size());
	}
}
