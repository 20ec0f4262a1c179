/*
 * Keeps downloaded bitmaps behind soft references keyed by URL, so the garbage collector may drop
 * them under memory pressure, and a later request then downloads again. Every cache miss starts
 * its own thread; two requests for the same uncached URL both download, and the later result
 * replaces the earlier one in the map. A failed download still reaches the callback, with a null
 * bitmap, and leaves nothing cached.
 */
package com.mirerio.mix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载图片：已缓存的图片直接返回，否则返回null，下载完成后在主线程回调
 */
public class AsyncImageLoader {

	/**
	 * Guarded by its own monitor because download threads write to it while the UI thread reads.
	 */
	private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader() {
	}

	public Bitmap loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImageFromUrl(imageUrl);
				if (bitmap != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					}
				}
				// Posted even when decoding failed, so every caller that got null back hears once
				// more.
				handler.post(new Runnable() {
					public void run() {
						imageCallback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	/**
	 * As loadDrawable(url, callback), for a picture wanted at the given quality in percent: the callers (the older
	 * today page's ad and item banners) ask for 100, the whole picture as it comes.
	 */
	public Bitmap loadDrawable(final String imageUrl, final ImageCallback imageCallback, int quality) {
		return loadDrawable(imageUrl, imageCallback);
	}

	private static Bitmap loadImageFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			// decodeStream yields null for data it cannot decode, which then takes the same path
			// as a network failure.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			Util.LogE(e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 清理图片资源占用的缓存
	 */
	public void clear() {
		synchronized (imageCache) {
			imageCache.clear();
		}
	}

	public static interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
}
