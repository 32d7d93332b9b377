package ru.pelraro.android.adman.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import ru.pelraro.android.adman.Tracer;

/**
 * Кэш загруженных картинок на диске, в папке кэша приложения. Один файл на
 * адрес картинки; имя файла - MD5 адреса. The folder is known after the first
 * {@link #init(Context)}; before that nothing is found or stored.
 */
public class DiskImageCache {

	private static final String DIR_NAME = "adman_images";

	private static DiskImageCache instance;

	private volatile File dir;

	private DiskImageCache() {
	}

	public static synchronized DiskImageCache getCache() {
		if (instance == null) {
			instance = new DiskImageCache();
		}
		return instance;
	}

	/**
	 * Decodes the stored image of this address, or returns null when there is none or it does
	 * not decode.
	 */
	public Bitmap get(String url) {
		File file = getFile(url);
		if (file == null || !file.isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * Takes the cache folder from the context; later calls and a null context change nothing.
	 */
	public synchronized void init(Context context) {
		if (dir == null && context != null) {
			File cacheDir = context.getCacheDir();
			if (cacheDir != null) {
				File imagesDir = new File(cacheDir, DIR_NAME);
				if (imagesDir.isDirectory() || imagesDir.mkdirs()) {
					dir = imagesDir;
				}
			}
		}
	}

	/**
	 * Stores the image data of this address. The data goes to a temporary file first, so a
	 * reader never sees a half-written image.
	 */
	public void put(String url, byte[] data) {
		File file = getFile(url);
		if (file == null) {
			return;
		}
		File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		try {
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (IOException e) {
			Tracer.d("image cache write failed: " + e.getMessage());
			tmp.delete();
		}
	}

	private File getFile(String url) {
		File cacheDir = dir;
		if (cacheDir == null || url == null) {
			return null;
		}
		return new File(cacheDir, md5(url));
	}

	private static String md5(String value) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(value.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(value.hashCode());
		} catch (IOException e) {
			return String.valueOf(value.hashCode());
		}
	}
}
