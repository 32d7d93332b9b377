package ru.pelraro.android.adman.models.banners;

import java.util.ArrayList;

import ru.pelraro.android.adman.models.AbstractModel;
import ru.pelraro.android.adman.models.Stat;

/**
 * Общие поля баннера всех форматов: идентификатор, ссылки перехода и
 * статистика. id and type are fixed at construction; the rest is set by the parser.
 */
public abstract class Banner extends AbstractModel {

	private String id;

	private String type;

	private String bundleId;

	private String trackingLink;

	private String finalLink;

	private String urlScheme;

	private int timeout;

	private int width;

	private int height;

	private ArrayList<Stat> stats = new ArrayList<Stat>();

	public Banner(String id, String type) {
		super();
		this.id = id;
		this.type = type;
	}

	public void addStat(Stat stat) {
		stats.add(stat);
	}

	public String getFinalLink() {
		return finalLink;
	}

	public String getId() {
		return id;
	}

	/**
	 * URLs of the statistics entries of the given type, in the order the server sent them.
	 */
	public ArrayList<String> getStatUrls(String statType) {
		ArrayList<String> urls = new ArrayList<String>();
		for (Stat stat : stats) {
			if (stat.getType().equals(statType)) {
				urls.add(stat.getUrl());
			}
		}
		return urls;
	}

	public String getTrackingLink() {
		return trackingLink;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	public void setFinalLink(String finalLink) {
		this.finalLink = finalLink;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setTrackingLink(String trackingLink) {
		this.trackingLink = trackingLink;
	}

	public void setUrlScheme(String urlScheme) {
		this.urlScheme = urlScheme;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public String toString() {
		return id;
	}
}
