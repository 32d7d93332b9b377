package ru.pelraro.android.adman.models;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ru.pelraro.android.adman.Tracer;
import ru.pelraro.android.adman.models.banners.Banner;
import ru.pelraro.android.adman.models.sections.Section;
import ru.pelraro.android.adman.net.Sender;

/**
 * Хранилище данных, полученных с сервера одним запросом: секции с баннерами,
 * html-обёртка для web-движка и исходный JSON. По баннерам отправляет
 * статистику показов, кликов и других событий.
 */
public class AdmanDB {

	/**
	 * Statistics type sent when a banner is shown.
	 */
	public static final String STAT_SHOW = "show";

	/**
	 * Statistics type sent when a banner is clicked.
	 */
	public static final String STAT_CLICK = "click";

	/**
	 * How long loaded data stays fresh, in milliseconds.
	 */
	public static final long LIFETIME = 10 * 60 * 1000;

	/**
	 * Address the data was requested from; used in error reports.
	 */
	private String url;

	private String html;

	private JSONObject rawData;

	private ArrayList<Section> sections = new ArrayList<Section>();

	private long createdAt = SystemClock.elapsedRealtime();

	public AdmanDB(String url) {
		this.url = url;
	}

	/**
	 * Click on the banner with this id: the click is handled as in
	 * {@link #handleClick(Banner, Context)}. Unknown ids are ignored.
	 * 
	 * @param section
	 *            name of the section to look in, or null for all sections
	 */
	public void adClickHandler(String ad, String section, Context context) {
		Banner banner = findBanner(ad, section);
		if (banner != null) {
			handleClick(banner, context);
		} else {
			Tracer.d("click: no banner " + ad);
		}
	}

	/**
	 * Sends the show statistics of one banner.
	 */
	public void adShowsHandler(Banner banner, Context context) {
		sendStats(banner, STAT_SHOW, context);
	}

	/**
	 * Sends the show statistics of the banner with this id.
	 * 
	 * @param section
	 *            name of the section to look in, or null for all sections
	 */
	public void adShowsHandler(String ad, String section, Context context) {
		adShowsHandler(new String[] { ad }, section, context);
	}

	/**
	 * Sends the show statistics of the banners with these ids; unknown ids are skipped.
	 */
	public void adShowsHandler(String[] ads, String section, Context context) {
		sendEvent(STAT_SHOW, ads, section, context);
	}

	public void addSection(Section section) {
		sections.add(section);
	}

	/**
	 * Sends the statistics of type {@code name} of the banners with these ids, looked up in all
	 * sections.
	 */
	public void eventHandler(String name, String[] ads, Context context) {
		sendEvent(name, ads, null, context);
	}

	public String getHtml() {
		return html;
	}

	/**
	 * The server's response without the html wrapper and without the sections that were dropped.
	 */
	public JSONObject getRawData() {
		return rawData;
	}

	/**
	 * Returns the first section with this name, or null.
	 */
	public Section getSection(String name) {
		for (Section section : sections) {
			if (section.getName().equals(name)) {
				return section;
			}
		}
		return null;
	}

	public ArrayList<Section> getSections() {
		return sections;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Click on a banner: sends its click statistics and opens its link (the tracking link, or
	 * the final link when there is none) in a new task.
	 */
	public void handleClick(Banner banner, Context context) {
		sendStats(banner, STAT_CLICK, context);

		String link = banner.getTrackingLink() != null ? banner.getTrackingLink() : banner.getFinalLink();
		if (link != null && context != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Tracer.d("no activity for " + link);
			}
		}
	}

	/**
	 * True when at least one section holds a banner.
	 */
	public boolean hasBanners() {
		for (Section section : sections) {
			if (section.getBannersCount() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True once {@link #LIFETIME} has passed since this data was created.
	 */
	public boolean isExpired() {
		return SystemClock.elapsedRealtime() - createdAt > LIFETIME;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public void setRawData(JSONObject rawData) {
		this.rawData = rawData;
	}

	private Banner findBanner(String id, String sectionName) {
		for (Section section : sections) {
			if (sectionName == null || section.getName().equals(sectionName)) {
				Banner banner = section.getBanner(id);
				if (banner != null) {
					return banner;
				}
			}
		}
		return null;
	}

	private void sendEvent(String statType, String[] ads, String section, Context context) {
		if (ads != null) {
			for (String ad : ads) {
				Banner banner = findBanner(ad, section);
				if (banner != null) {
					sendStats(banner, statType, context);
				}
			}
		}
	}

	private void sendStats(Banner banner, String statType, Context context) {
		List<String> urls = banner.getStatUrls(statType);
		if (urls.size() > 0) {
			Sender.addStat(urls, context);
		}
	}
}
