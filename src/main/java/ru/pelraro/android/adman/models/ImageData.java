package ru.pelraro.android.adman.models;

/**
 * Картинка баннера: адрес и размер в пикселях, как их прислал сервер.
 */
public class ImageData extends AbstractModel {

	private String url;

	private int width;

	private int height;

	public ImageData(String url, int width, int height) {
		super();
		this.url = url;
		this.width = width;
		this.height = height;
	}

	public String getUrl() {
		return url;
	}

}
