package ru.pelraro.android.adman.models.sections;

import java.util.ArrayList;

import ru.pelraro.android.adman.models.AbstractModel;
import ru.pelraro.android.adman.models.banners.Banner;
import ru.pelraro.android.adman.models.banners.StandardBanner;

/**
 * Секция (формат) ответа сервера со своими баннерами, например
 * "standard_320x50". Тип секции - один из {@link ru.pelraro.android.adman.enums.Sections}.
 * This base class holds standard sections; the other types subclass it with their banner class.
 */
public class Section<T extends Banner> extends AbstractModel {

	private String name;

	private String type;

	/**
	 * Position sent by the server, -1 when it sent none.
	 */
	private int index;

	/**
	 * Link to the page about the ad, from the section's debug block; null when absent.
	 */
	private String infoUrl;

	protected ArrayList<T> banners = new ArrayList<T>();

	public Section(String name, String type, int index) {
		super();
		this.name = name;
		this.type = type;
		this.index = index;
	}

	/**
	 * Banners are kept in the order they were added.
	 */
	public void addBanner(T banner) {
		banners.add(banner);
	}

	/**
	 * Creates a banner of this section's kind; it is not added to the section.
	 */
	public Banner createBanner(String id, String type) {
		return new StandardBanner(id, type);
	}

	/**
	 * Returns the banner with this id, or null.
	 */
	public T getBanner(String id) {
		for (T banner : banners) {
			if (banner.getId().equals(id)) {
				return banner;
			}
		}
		return null;
	}

	/**
	 * A copy of the banner list: removing from it leaves the section unchanged.
	 */
	public ArrayList<T> getBanners() {
		return new ArrayList<T>(banners);
	}

	public int getBannersCount() {
		return banners.size();
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}
}
