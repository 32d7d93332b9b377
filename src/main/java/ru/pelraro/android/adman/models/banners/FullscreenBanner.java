package ru.pelraro.android.adman.models.banners;

import ru.pelraro.android.adman.models.ImageData;

/**
 * Полноэкранный баннер: картинки для портретной и альбомной ориентации и
 * разрешение закрытия.
 */
public class FullscreenBanner extends Banner {

	private boolean allowClose;

	private ImageData portraitImage;

	private ImageData landscapeImage;

	public FullscreenBanner(String id, String type) {
		super(id, type);
	}

	public ImageData getLandscapeImage() {
		return landscapeImage;
	}

	public ImageData getPortraitImage() {
		return portraitImage;
	}

	/**
	 * Whether the close button is shown; false unless the server sent allowClose.
	 */
	public boolean isAllowClose() {
		return allowClose;
	}

	public void setAllowClose(boolean allowClose) {
		this.allowClose = allowClose;
	}

	public void setLandscapeImage(ImageData landscapeImage) {
		this.landscapeImage = landscapeImage;
	}

	public void setPortraitImage(ImageData portraitImage) {
		this.portraitImage = portraitImage;
	}
}
