/*
 * Keeps a URL-keyed cache of soft references to pictures. loadDrawable returns a cached picture at
 * once; otherwise it queues a download on one daemon worker thread. The worker reads the stream
 * through MyGlobal.netService, stores the result in the cache and posts the callback to the main
 * thread. Both the caller and the worker read the cache, so every access locks on the map.
 */
package com.alralix.awjk.service;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.alralix.awjk.tools.MyGlobal;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures by URL through the app's session, one at a time off the main thread, and keeps
 * them in a cache by URL.
 */
public class AsyncImageLoader {

	/**
	 * Soft references let the garbage collector drop pictures under memory pressure; a dropped
	 * entry reads as null and is downloaded again.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A single worker runs downloads one after another in request order; as a daemon thread it
	 * does not keep the process alive.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable);
	}

	/**
	 * 缓存中有则直接返回图片，不回调；否则返回null，下载成功后在主线程回调
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		Drawable drawable = getOldDrawable(imageUrl);
		if (drawable != null) {
			return drawable;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Checked again on the worker: if the same URL was queued twice, the first
				// download fills the cache, and the second request uses that entry instead of
				// downloading but still gets its callback.
				Drawable d = getOldDrawable(imageUrl);
				if (d == null) {
					d = loadImageFromUrl(imageUrl);
					// A failed or undecodable download stores nothing and never calls back, so the
					// caller keeps whatever it already showed.
					if (d == null) {
						return;
					}
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(d));
					}
				}
				final Drawable loaded = d;
				// The callback runs on the main thread, so it may update views.
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCallback.imageLoaded(loaded);
					}
				});
			}
		});
		return null;
	}

	/**
	 * 只查缓存
	 */
	public Drawable getOldDrawable(String imageUrl) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			return ref == null ? null : ref.get();
		}
	}

	private Drawable loadImageFromUrl(String url) {
		NetService ns = MyGlobal.netService;
		try {
			InputStream is = ns.getPic(url);
			return Drawable.createFromStream(is, url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs after both success and failure.
			ns.closeInputStream();
		}
	}
}
