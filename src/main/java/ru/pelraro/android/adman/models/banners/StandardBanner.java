/*
 * Adds the text fields and image of a standard banner to the common Banner data. Base
 * Section.createBanner returns this class, so every section SectionsFactory builds for a name of
 * no known type holds these banners.
 */
package ru.pelraro.android.adman.models.banners;

import ru.pelraro.android.adman.models.ImageData;

/**
 * Баннер стандартного формата (показывается в web-странице).
 */
public class StandardBanner extends Banner {

	private String title;

	private String description;

	private String disclaimer;

	private String ageRestrictions;

	/**
	 * null when the server sent no usable image.
	 */
	private ImageData image;

	public StandardBanner(String id, String type) {
		super(id, type);
	}

	public void setAgeRestrictions(String ageRestrictions) {
		this.ageRestrictions = ageRestrictions;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDisclaimer(String disclaimer) {
		this.disclaimer = disclaimer;
	}

	public void setImage(ImageData image) {
		this.image = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
