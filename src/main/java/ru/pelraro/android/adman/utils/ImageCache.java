package ru.pelraro.android.adman.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Кэш картинок в памяти по адресу картинки. Holds up to an eighth of the heap; the least
 * recently used bitmaps are dropped first (they remain in {@link DiskImageCache}).
 */
public class ImageCache extends LruCache<String, Bitmap> {

	private static ImageCache instance;

	private ImageCache(int maxKilobytes) {
		super(maxKilobytes);
	}

	public static synchronized ImageCache getCache() {
		if (instance == null) {
			instance = new ImageCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
		}
		return instance;
	}

	@Override
	protected int sizeOf(String url, Bitmap bitmap) {
		// Sizes are counted in kilobytes, at least 1 so that every entry counts.
		return Math.max(1, bitmap.getByteCount() / 1024);
	}
}
