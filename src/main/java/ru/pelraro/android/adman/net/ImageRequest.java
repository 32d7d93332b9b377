package ru.pelraro.android.adman.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ru.pelraro.android.adman.utils.DiskImageCache;

/**
 * Загрузка картинки баннера. Картинка берётся из дискового кэша, если она
 * там есть; загруженная с сервера сохраняется в него.
 */
public class ImageRequest extends Request {

	private volatile Bitmap image;

	public ImageRequest(String url) {
		super(url);
	}

	/**
	 * null when the image was not loaded or could not be decoded.
	 */
	public Bitmap getImage() {
		return image;
	}

	@Override
	public void execute(Context context) {
		DiskImageCache cache = DiskImageCache.getCache();
		cache.init(context);
		Bitmap cached = cache.get(getUrl());
		if (cached != null) {
			image = cached;
			setSuccess(true);
		} else {
			super.execute(context);
		}
	}

	/**
	 * Data that does not decode as an image is not cached and leaves the image null.
	 */
	@Override
	protected void onResponse(byte[] data, String requestUrl, Context context) {
		image = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (image != null) {
			DiskImageCache.getCache().put(getUrl(), data);
		}
	}
}
