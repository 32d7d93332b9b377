/*
 * Converts a JSON response object into typed sections and banners and stores them in an AdmanDB.
 * parse is the entry point: it stores the HTML wrapper and the raw object, then walks the
 * top-level keys and keeps those that Sections recognizes and the allowed list permits. For each
 * kept section, parseSection applies settings, banners and a debug URL. Each banner gets its
 * common fields, then fields for its concrete type, then statistics. Errors are logged through
 * Tracer and reported through Sender, and a fieldName variable records the last key attempted so
 * the report can name it. checkVersion is a separate check on the response's major version.
 */
package ru.pelraro.android.adman.parsers;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.adman.Tracer;
import ru.pelraro.android.adman.enums.Sections;
import ru.pelraro.android.adman.factories.SectionsFactory;
import ru.pelraro.android.adman.models.AdmanDB;
import ru.pelraro.android.adman.models.IconStatus;
import ru.pelraro.android.adman.models.ImageData;
import ru.pelraro.android.adman.models.Stat;
import ru.pelraro.android.adman.models.banners.Banner;
import ru.pelraro.android.adman.models.banners.FullscreenBanner;
import ru.pelraro.android.adman.models.banners.ShowcaseBanner;
import ru.pelraro.android.adman.models.banners.StandardBanner;
import ru.pelraro.android.adman.models.sections.Section;
import ru.pelraro.android.adman.models.sections.ShowcaseSection;
import ru.pelraro.android.adman.net.Sender;

public class RBParser {
	/**
	 * Major version accepted by checkVersion; for example "2.7" passes and "3.0" does not.
	 */
	public static final int VERSION = 2;

	/**
	 * All members are static, so no instance is ever needed.
	 */
	private RBParser() {}

	/**
	 * Each array element is handled inside its own try, so one malformed banner is reported and
	 * skipped without stopping the rest. The id comes from "id" and falls back to "bannerID".
	 */
	private static void parseBanners(JSONArray bannersData, Section section, String adman_url, Context context) {
		Banner banner;
		JSONObject bannerData;
		String bannerId;
		String fieldName;
		int length = bannersData.length();
		for (int i = 0; i < length; i++) {
			// Reset on every pass so an error report never carries the id or field left over from
			// the previous banner.
			fieldName = null;
			bannerId = null;
			try {
				bannerData = bannersData.getJSONObject(i);
				// fieldName is set before each read so the catch below can name the key that was
				// being read when parsing failed.
				fieldName = JSONToken.BANNER_ID;
				if (bannerData.has(JSONToken.BANNER_ID)) {
					bannerId = bannerData.getString(JSONToken.BANNER_ID);
				}
				else {
					fieldName = JSONTokenBanner.BANNER_BANNERID;
					if (bannerData.has(JSONTokenBanner.BANNER_BANNERID)) {
						bannerId = bannerData.getString(JSONTokenBanner.BANNER_BANNERID);
					}
				}
				// A banner whose id already exists in the section is skipped silently, so the
				// first occurrence wins and later duplicates leave no report.
				if (bannerId != null && section.getBanner(bannerId) == null) {
					String type = null;
					fieldName = JSONToken.BANNER_TYPE;
					if (bannerData.has(JSONToken.BANNER_TYPE)) {
						type = bannerData.getString(JSONToken.BANNER_TYPE);
					}

					// type stays null when the key is absent, and section.createBanner receives it
					// as is.
					banner = section.createBanner(bannerId, type);
					parseBannerFields(banner, bannerData);
					// A banner of any class other than these three gets only the common fields and
					// the statistics.
					if (banner instanceof StandardBanner) {
						parseStandardBanner((StandardBanner)banner, bannerData);
					}
					else if (banner instanceof ShowcaseBanner) {
						parseShowcaseBanner((ShowcaseBanner)banner, bannerData);
					}
					else if (banner instanceof FullscreenBanner) {
						parseFullscreenBanner((FullscreenBanner)banner, bannerData);
					}

					fieldName = JSONTokenBanner.BANNER_STATISTICS;
					if (bannerData.has(JSONTokenBanner.BANNER_STATISTICS)) {
						// Statistics entries catch their own errors, so a bad entry there never
						// prevents the banner from being added below.
						parseBannerStats(banner, bannerData.getJSONArray(JSONTokenBanner.BANNER_STATISTICS), adman_url, context);
					}

					// Reached only when every step above succeeded; any exception skips this call,
					// so a partly filled banner is discarded rather than stored.
					section.addBanner(banner);
				}
				else if (bannerId == null) {
					Tracer.d("Banner parse error: no banner id");
					Sender.addMessage("Banner parse error: no banner id", RBParser.class.getName(), 30, null, adman_url, context);
				}
			}
			catch (final Exception e) {
				// For example, a banner with id 42 that fails on its image width gives "Banner
				// parse error bannerID:42 field:imageWidth".
				String error = bannerId != null ? "Banner parse error bannerID:"+bannerId : "Banner parse error";
				// The helpers track their own field names, so the local fieldName would still say
				// "type" or "bannerID"; the exception's field replaces it.
				if (e instanceof ParseException) {
					fieldName = ((ParseException) e).fieldName;
				}
				if (fieldName != null) {
					error += " field:"+fieldName;
				}
				Tracer.d(error + " message: "+e.getMessage());
				Sender.addMessage(error, RBParser.class.getName(), 30, e.getClass().getSimpleName(), adman_url, context);
			}
		}
	}

	/**
	 * Entries without a "value" key are skipped silently. Both icon URLs are optional, and a
	 * status is added only after both optional reads succeed, so a failure in either one drops the
	 * whole status.
	 */
	private static void parseIconStatuses(JSONArray icon_statuses_data, ShowcaseSection section, String adman_url, Context context) {
		String fieldName;
		JSONObject icon_status_data;
		IconStatus icon_status;
		int length = icon_statuses_data.length();
		String icon_status_value;
		for (int i = 0; i < length; i++) {
			fieldName = null;
			icon_status_value = null;
			try {
				icon_status_data = icon_statuses_data.getJSONObject(i);
				fieldName = JSONTokenSettings.VALUE;
				if (icon_status_data.has(JSONTokenSettings.VALUE)) {
					icon_status_value = icon_status_data.getString(JSONTokenSettings.VALUE);
					icon_status = new IconStatus(icon_status_value);
					fieldName = JSONTokenSettings.ICON;
					if (icon_status_data.has(JSONTokenSettings.ICON)) {
						icon_status.setIconUrl(icon_status_data.getString(JSONTokenSettings.ICON));
					}
					fieldName = JSONTokenSettings.ICON_HD;
					if (icon_status_data.has(JSONTokenSettings.ICON_HD)) {
						icon_status.setIconHDUrl(icon_status_data.getString(JSONTokenSettings.ICON_HD));
					}
					section.addIconStatus(icon_status);
				}
			}
			catch (final JSONException e) {
				// The value is included only once it has been read, which tells apart a failure on
				// the value itself from a failure on an icon URL.
				String error = "Icon status parse error section name:"+section.getName();
				if (icon_status_value != null) {
					error += " value:"+icon_status_value;
				}
				if (fieldName != null) {
					error += " field:"+fieldName;
				}
				Tracer.d(error + " message: "+e.getMessage());
				Sender.addMessage(error, RBParser.class.getName(), 30, e.getClass().getSimpleName(), adman_url, context);
			}
		}
	}

	/**
	 * All reads share one try, so the first failing key stops the remaining settings while those
	 * already set stay on the section. Icon statuses come last and report their own per-entry
	 * errors.
	 */
	private static void parseShowcaseSettings(JSONObject settingsData, ShowcaseSection section, String adman_url, Context context) {
		String fieldName = null;
		try {
			fieldName = JSONTokenSettings.SC_TITLE;
			if (settingsData.has(JSONTokenSettings.SC_TITLE)) {
				section.setTitle(settingsData.getString(JSONTokenSettings.SC_TITLE));
			}
			fieldName = JSONTokenSettings.ICON;
			if (settingsData.has(JSONTokenSettings.ICON)) {
				section.setIconUrl(settingsData.getString(JSONTokenSettings.ICON));
			}
			fieldName = JSONTokenSettings.ICON_HD;
			if (settingsData.has(JSONTokenSettings.ICON_HD)) {
				section.setIconHDUrl(settingsData.getString(JSONTokenSettings.ICON_HD));
			}
			fieldName = JSONTokenSettings.BUBBLE_ICON;
			if (settingsData.has(JSONTokenSettings.BUBBLE_ICON)) {
				section.setBubbleIconUrl(settingsData.getString(JSONTokenSettings.BUBBLE_ICON));
			}
			fieldName = JSONTokenSettings.BUBBLE_ICON_HD;
			if (settingsData.has(JSONTokenSettings.BUBBLE_ICON_HD)) {
				section.setBubbleIconHDUrl(settingsData.getString(JSONTokenSettings.BUBBLE_ICON_HD));
			}
			fieldName = JSONTokenSettings.LABEL_ICON;
			if (settingsData.has(JSONTokenSettings.LABEL_ICON)) {
				section.setLabelIconUrl(settingsData.getString(JSONTokenSettings.LABEL_ICON));
			}
			fieldName = JSONTokenSettings.LABEL_ICON_HD;
			if (settingsData.has(JSONTokenSettings.LABEL_ICON_HD)) {
				section.setLabelIconHDUrl(settingsData.getString(JSONTokenSettings.LABEL_ICON_HD));
			}
			fieldName = JSONTokenSettings.ICON_STATUS;
			if (settingsData.has(JSONTokenSettings.ICON_STATUS)) {
				parseIconStatuses(settingsData.getJSONArray(JSONTokenSettings.ICON_STATUS), section, adman_url, context);
			}
		}
		catch (final JSONException e) {
			String error = "Section settings parse error section name:"+section.getName();
			// fieldName is assigned before the first read, so it is never null at this point.
			error += " field:"+fieldName;
			Tracer.d(error + " message: "+e.getMessage());
			Sender.addMessage(error, RBParser.class.getName(), 30, e.getClass().getSimpleName(), adman_url, context);
		}
	}

	/**
	 * An entry is used only when it has both "type" and "url"; otherwise it is skipped with no
	 * report.
	 */
	private static void parseBannerStats(Banner banner, JSONArray stats_data, String adman_url, Context context) {
		String fieldName;
		JSONObject stat_data;
		String type;
		String url;
		int length = stats_data.length();
		for (int i = 0; i < length; i++) {
			// When the element itself is not an object, the failure happens before any field is
			// named, so the report carries no field.
			fieldName = null;
			try {
				stat_data = stats_data.getJSONObject(i); 
				if (stat_data.has(JSONTokenBanner.STAT_TYPE) && stat_data.has(JSONTokenBanner.STAT_URL)) {
					fieldName = JSONTokenBanner.STAT_TYPE;
					type = stat_data.getString(JSONTokenBanner.STAT_TYPE);
					fieldName = JSONTokenBanner.STAT_URL;
					url = stat_data.getString(JSONTokenBanner.STAT_URL);
					banner.addStat(new Stat(type, url));
				}
			}
			catch (final JSONException e) {
				String error = "Banner stats parse error bannerID:"+banner.getId();
				if (fieldName != null) {
					error += " field:"+fieldName;
				}
				Tracer.d(error + " message: "+e.getMessage());
				Sender.addMessage(error, RBParser.class.getName(), 30, e.getClass().getSimpleName(), adman_url, context);
			}
		}
	}

	/**
	 * Sets the fields shared by all banner types. A JSONException is rethrown as ParseException
	 * holding the failing key, which parseBanners reads to build its report.
	 */
	private static void parseBannerFields(Banner banner, JSONObject bannerData) throws ParseException {
		String fieldName = null;
		try {
			fieldName = JSONTokenBanner.BANNER_BUNDLE_ID;
			if (bannerData.has(JSONTokenBanner.BANNER_BUNDLE_ID)) {
				banner.setBundleId(bannerData.getString(JSONTokenBanner.BANNER_BUNDLE_ID));
			}
			fieldName = JSONTokenBanner.BANNER_TRACKING_LINK;
			if (bannerData.has(JSONTokenBanner.BANNER_TRACKING_LINK)) {
				banner.setTrackingLink(bannerData.getString(JSONTokenBanner.BANNER_TRACKING_LINK));
			}
			fieldName = JSONTokenBanner.BANNER_FINAL_LINK;
			if (bannerData.has(JSONTokenBanner.BANNER_FINAL_LINK)) {
				banner.setFinalLink(bannerData.getString(JSONTokenBanner.BANNER_FINAL_LINK));
			}
			fieldName = JSONTokenBanner.BANNER_TIMEOUT;
			if (bannerData.has(JSONTokenBanner.BANNER_TIMEOUT)) {
				// Timeout, width and height are read as ints, so a value that JSONObject cannot
				// convert to an int fails the whole banner.
				banner.setTimeout(bannerData.getInt(JSONTokenBanner.BANNER_TIMEOUT));
			}
			fieldName = JSONTokenBanner.BANNER_URLSCHEME;
			if (bannerData.has(JSONTokenBanner.BANNER_URLSCHEME)) {
				banner.setUrlScheme(bannerData.getString(JSONTokenBanner.BANNER_URLSCHEME));
			}
			fieldName = JSONTokenBanner.BANNER_WIDTH;
			if (bannerData.has(JSONTokenBanner.BANNER_WIDTH)) {
				banner.setWidth(bannerData.getInt(JSONTokenBanner.BANNER_WIDTH));
			}
			fieldName = JSONTokenBanner.BANNER_HEIGHT;
			if (bannerData.has(JSONTokenBanner.BANNER_HEIGHT)) {
				banner.setHeight(bannerData.getInt(JSONTokenBanner.BANNER_HEIGHT));
			}
		}
		catch (final JSONException e) {
			throw new ParseException(fieldName, e.getMessage());
		}
	}

	/**
	 * Portrait and landscape are nested objects, each with imageLink, width and height. An image
	 * is set only when its URL is present and both sizes are positive.
	 */
	private static void parseFullscreenBanner(FullscreenBanner banner, JSONObject bannerData) throws ParseException {
		String fieldName = null;
		try {
			fieldName = JSONTokenBanner.BANNER_ALLOW_CLOSE;
			if (bannerData.has(JSONTokenBanner.BANNER_ALLOW_CLOSE)) {
				banner.setAllowClose(bannerData.getBoolean(JSONTokenBanner.BANNER_ALLOW_CLOSE));
			}
			fieldName = JSONTokenBanner.BANNER_PORTRAIT_IMAGE;
			if (bannerData.has(JSONTokenBanner.BANNER_PORTRAIT_IMAGE)) {
				JSONObject imageData = bannerData.getJSONObject(JSONTokenBanner.BANNER_PORTRAIT_IMAGE);
				String imageUrl = imageData.has(JSONTokenBanner.BANNER_IMAGE_LINK) ? 
						imageData.getString(JSONTokenBanner.BANNER_IMAGE_LINK) : null;
				int width =  imageData.has(JSONTokenBanner.BANNER_WIDTH) ? 
						imageData.getInt(JSONTokenBanner.BANNER_WIDTH) : 0;
				int height = imageData.has(JSONTokenBanner.BANNER_HEIGHT) ? 
						imageData.getInt(JSONTokenBanner.BANNER_HEIGHT) : 0;
				// For example, {"imageLink":"a","width":320} gives height 0, so no portrait image
				// is set and no error is raised.
				if (imageUrl != null && width > 0 && height > 0) {
					banner.setPortraitImage(new ImageData(imageUrl, width, height));
				}
			}
			fieldName = JSONTokenBanner.BANNER_LANDSCAPE_IMAGE;
			if (bannerData.has(JSONTokenBanner.BANNER_LANDSCAPE_IMAGE)) {
				JSONObject imageData = bannerData.getJSONObject(JSONTokenBanner.BANNER_LANDSCAPE_IMAGE);
				String imageUrl = imageData.has(JSONTokenBanner.BANNER_IMAGE_LINK) ? 
						imageData.getString(JSONTokenBanner.BANNER_IMAGE_LINK) : null;
				int width =  imageData.has(JSONTokenBanner.BANNER_WIDTH) ? 
						imageData.getInt(JSONTokenBanner.BANNER_WIDTH) : 0;
				int height = imageData.has(JSONTokenBanner.BANNER_HEIGHT) ? 
						imageData.getInt(JSONTokenBanner.BANNER_HEIGHT) : 0;
				// The landscape image follows the same rule as the portrait, checked on its own,
				// so one orientation can be set while the other is not.
				if (imageUrl != null && width > 0 && height > 0) {
					banner.setLandscapeImage(new ImageData(imageUrl, width, height));
				}
			}
		}
		catch (final JSONException e) {
			throw new ParseException(fieldName, e.getMessage());
		}
	}

	/**
	 * Catches Throwable rather than JSONException because Color.parseColor throws
	 * IllegalArgumentException for a color string it cannot read. Catching it here turns that into
	 * a ParseException that still names the color key.
	 */
	private static void parseShowcaseBanner(ShowcaseBanner banner, JSONObject bannerData) throws ParseException {
		String fieldName = null;
		try {
			// Several keys here start with a capital letter, such as "Banner", "Main" and
			// "RequireWifi". Lookups are case-sensitive, so they must match the response exactly.
			fieldName = JSONTokenBanner.BANNER_HAS_NOTIFICATION;
			if (bannerData.has(JSONTokenBanner.BANNER_HAS_NOTIFICATION)) {
				banner.setHasNotification(bannerData.getBoolean(JSONTokenBanner.BANNER_HAS_NOTIFICATION));
			}
			fieldName = JSONTokenBanner.BANNER_SHOW_AS_BANNER;
			if (bannerData.has(JSONTokenBanner.BANNER_SHOW_AS_BANNER)) {
				banner.setBanner(bannerData.getBoolean(JSONTokenBanner.BANNER_SHOW_AS_BANNER));
			}
			fieldName = JSONTokenBanner.BANNER_BUBBLE_ID;
			if (bannerData.has(JSONTokenBanner.BANNER_BUBBLE_ID)) {
				banner.setBubbleId(bannerData.getString(JSONTokenBanner.BANNER_BUBBLE_ID));
			}
			fieldName = JSONTokenBanner.BANNER_REQUIRE_CATEGORY_HIGHLIGHT;
			if (bannerData.has(JSONTokenBanner.BANNER_REQUIRE_CATEGORY_HIGHLIGHT)) {
				banner.setRequireCategoryHighlight(bannerData.getBoolean(JSONTokenBanner.BANNER_REQUIRE_CATEGORY_HIGHLIGHT));
			}
			fieldName = JSONTokenBanner.BANNER_ICON_URL;
			if (bannerData.has(JSONTokenBanner.BANNER_ICON_URL)) {
				banner.setIconUrl(bannerData.getString(JSONTokenBanner.BANNER_ICON_URL));
			}
			fieldName = JSONTokenBanner.BANNER_ICON_HD_URL;
			if (bannerData.has(JSONTokenBanner.BANNER_ICON_HD_URL)) {
				banner.setIconHDUrl(bannerData.getString(JSONTokenBanner.BANNER_ICON_HD_URL));
			}
			fieldName = JSONTokenBanner.BANNER_ITEM_HIGHLIGHT;
			if (bannerData.has(JSONTokenBanner.BANNER_ITEM_HIGHLIGHT)) {
				banner.setItemHighlight(bannerData.getBoolean(JSONTokenBanner.BANNER_ITEM_HIGHLIGHT));
			}
			fieldName = JSONTokenBanner.BANNER_SHOW_AS_MAIN;
			if (bannerData.has(JSONTokenBanner.BANNER_SHOW_AS_MAIN)) {
				banner.setMain(bannerData.getBoolean(JSONTokenBanner.BANNER_SHOW_AS_MAIN));
			}
			fieldName = JSONTokenBanner.BANNER_MRGS_ID;
			if (bannerData.has(JSONTokenBanner.BANNER_MRGS_ID)) {
				banner.setMrgsId(bannerData.getInt(JSONTokenBanner.BANNER_MRGS_ID));
			}
			fieldName = JSONTokenBanner.BANNER_VOTES;
			if (bannerData.has(JSONTokenBanner.BANNER_VOTES)) {
				banner.setVotes(bannerData.getInt(JSONTokenBanner.BANNER_VOTES));
			}
			fieldName = JSONTokenBanner.BANNER_RATING;
			if (bannerData.has(JSONTokenBanner.BANNER_RATING)) {
				// The rating is read as a double and narrowed to float.
				banner.setRating((float)bannerData.getDouble(JSONTokenBanner.BANNER_RATING));
			}
			fieldName = JSONTokenBanner.BANNER_REQUIRE_WIFI;
			if (bannerData.has(JSONTokenBanner.BANNER_REQUIRE_WIFI)) {
				banner.setRequireWifi(bannerData.getBoolean(JSONTokenBanner.BANNER_REQUIRE_WIFI));
			}
			fieldName = JSONTokenBanner.BANNER_TITLE;
			if (bannerData.has(JSONTokenBanner.BANNER_TITLE)) {
				banner.setTitle(bannerData.getString(JSONTokenBanner.BANNER_TITLE));
			}
			fieldName = JSONTokenBanner.BANNER_DESCRIPTION;
			if (bannerData.has(JSONTokenBanner.BANNER_DESCRIPTION)) {
				banner.setDescription(bannerData.getString(JSONTokenBanner.BANNER_DESCRIPTION));
			}
			fieldName = JSONTokenBanner.BANNER_LABEL_TYPE;
			if (bannerData.has(JSONTokenBanner.BANNER_LABEL_TYPE)) {
				banner.setLabelType(bannerData.getString(JSONTokenBanner.BANNER_LABEL_TYPE));
			}
			fieldName = JSONTokenBanner.BANNER_STATUS;
			if (bannerData.has(JSONTokenBanner.BANNER_STATUS)) {
				banner.setStatus(bannerData.getString(JSONTokenBanner.BANNER_STATUS));
			}
			fieldName = JSONTokenBanner.BANNER_PAID_TYPE;
			if (bannerData.has(JSONTokenBanner.BANNER_PAID_TYPE)) {
				banner.setPaidType(bannerData.getString(JSONTokenBanner.BANNER_PAID_TYPE));
			}
			fieldName = JSONTokenBanner.BANNER_SUBITEM;
			if (bannerData.has(JSONTokenBanner.BANNER_SUBITEM)) {
				banner.setSubItem(bannerData.getBoolean(JSONTokenBanner.BANNER_SUBITEM));
			}

			// The coin fields use the same pattern: each is applied only when present, and the
			// first failure stops the rest.
			fieldName = JSONTokenBanner.BANNER_COINS;
			if (bannerData.has(JSONTokenBanner.BANNER_COINS)) {
				banner.setCoins(bannerData.getInt(JSONTokenBanner.BANNER_COINS));
			}
			fieldName = JSONTokenBanner.BANNER_COINS_ICON;
			if (bannerData.has(JSONTokenBanner.BANNER_COINS_ICON)) {
				banner.setCoinsIconUrl(bannerData.getString(JSONTokenBanner.BANNER_COINS_ICON));
			}
			fieldName = JSONTokenBanner.BANNER_COINS_ICON_HD;
			if (bannerData.has(JSONTokenBanner.BANNER_COINS_ICON_HD)) {
				banner.setCoinsIconHDUrl(bannerData.getString(JSONTokenBanner.BANNER_COINS_ICON_HD));
			}
			fieldName = JSONTokenBanner.BANNER_COINS_ICON_BGCOLOR;
			if (bannerData.has(JSONTokenBanner.BANNER_COINS_ICON_BGCOLOR)) {
				// Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB"; anything else
				// throws and, through the Throwable catch, fails this banner.
				banner.setCoinsIconBgColor(Color.parseColor(bannerData.getString(JSONTokenBanner.BANNER_COINS_ICON_BGCOLOR)));
			}
			fieldName = JSONTokenBanner.BANNER_COINS_ICON_TEXTCOLOR;
			if (bannerData.has(JSONTokenBanner.BANNER_COINS_ICON_TEXTCOLOR)) {
				banner.setCoinsIconTextColor(Color.parseColor(bannerData.getString(JSONTokenBanner.BANNER_COINS_ICON_TEXTCOLOR)));
			}
		}
		catch (final Throwable e) {
			throw new ParseException(fieldName, e.getMessage());
		}
	}

	/**
	 * Unlike fullscreen banners, the image fields are flat on the banner object under imageLink,
	 * imageWidth and imageHeight.
	 */
	private static void parseStandardBanner(StandardBanner banner, JSONObject bannerData) throws ParseException {
		String fieldName = null;
		try {
			fieldName = JSONTokenBanner.BANNER_TITLE;
			if (bannerData.has(JSONTokenBanner.BANNER_TITLE)) {
				banner.setTitle(bannerData.getString(JSONTokenBanner.BANNER_TITLE));
			}
			fieldName = JSONTokenBanner.BANNER_DESCRIPTION;
			if (bannerData.has(JSONTokenBanner.BANNER_DESCRIPTION)) {
				banner.setDescription(bannerData.getString(JSONTokenBanner.BANNER_DESCRIPTION));
			}
			fieldName = JSONTokenBanner.BANNER_DISCLAIMER;
			if (bannerData.has(JSONTokenBanner.BANNER_DISCLAIMER)) {
				banner.setDisclaimer(bannerData.getString(JSONTokenBanner.BANNER_DISCLAIMER));
			}
			fieldName = JSONTokenBanner.BANNER_AGE_RESTRICTIONS;
			if (bannerData.has(JSONTokenBanner.BANNER_AGE_RESTRICTIONS)) {
				banner.setAgeRestrictions(bannerData.getString(JSONTokenBanner.BANNER_AGE_RESTRICTIONS));
			}
			fieldName = JSONTokenBanner.BANNER_IMAGE_LINK;
			String image_url = bannerData.has(JSONTokenBanner.BANNER_IMAGE_LINK) ? 
					bannerData.getString(JSONTokenBanner.BANNER_IMAGE_LINK) : null;
			fieldName = JSONTokenBanner.BANNER_IMAGE_WIDTH;
			int image_width = bannerData.has(JSONTokenBanner.BANNER_IMAGE_WIDTH) ? 
					bannerData.getInt(JSONTokenBanner.BANNER_IMAGE_WIDTH) : 0;
			fieldName = JSONTokenBanner.BANNER_IMAGE_HEIGHT;
			int image_height = bannerData.has(JSONTokenBanner.BANNER_IMAGE_HEIGHT) ? 
					bannerData.getInt(JSONTokenBanner.BANNER_IMAGE_HEIGHT) : 0;
			// Missing sizes default to 0, so an image is set only when the URL and both positive
			// sizes are all present.
			if (image_url != null && image_width > 0 && image_height > 0) {
				banner.setImage(new ImageData(image_url, image_width, image_height));
			}
		}
		catch (final JSONException e) {
			throw new ParseException(fieldName, e.getMessage());
		}
	}

	/**
	 * JSONException escapes only when "settings" is not an object or "banners" is not an array. It
	 * then propagates out of parse and stops the sections after this one.
	 */
	private static void parseSection(Section section, JSONObject sectionData,
			String adman_url, Context context) throws JSONException {
			if (sectionData.has(JSONToken.SECTION_SETTINGS)) {
				JSONObject sectionSettings = sectionData.getJSONObject(JSONToken.SECTION_SETTINGS);
				// Settings are read for every section but applied only to a ShowcaseSection; other
				// section types ignore them.
				if (section instanceof ShowcaseSection) {
					parseShowcaseSettings(sectionSettings, (ShowcaseSection) section, adman_url, context);
				}
			}

			if (sectionData.has(JSONToken.BANNERS)) {
				parseBanners(sectionData.getJSONArray(JSONToken.BANNERS), section, adman_url, context);
			}

			// The debug URL is read last, after the banners, and has its own catch so a bad debug
			// block affects nothing else.
			if (sectionData.has(JSONToken.SECTION_DEBUG)) {
				try {
					JSONObject sectionDebug = sectionData.getJSONObject(JSONToken.SECTION_DEBUG);
					if (sectionDebug.has(JSONToken.SECTION_DEBUG_URL)) {
						section.setInfoUrl(sectionDebug.getString(JSONToken.SECTION_DEBUG_URL));
					}
				}
				catch (final JSONException e) {
					// debug info is optional, a malformed block is ignored
				}
			}
	}

	/**
	 * Returns true only when "version" is a string with a dot after at least one character and the
	 * part before the first dot parses as VERSION. For example, "2.1" gives true; "2", ".2",
	 * "3.0", "x.1" and a missing key give false.
	 */
	public static boolean checkVersion(JSONObject rb) {
		boolean res = false;
		try {
			String json_version = rb.getString("version");
			Tracer.d("json version: " + json_version);
			// dot_pos is -1 when there is no dot, so a bare "2" is rejected even though its number
			// matches.
			int dot_pos = json_version.indexOf(".");
			// only the major part before the first dot is compared
			if (dot_pos > 0) {
				json_version = json_version.substring(0, dot_pos); 
				try {
					int json_version_int = Integer.parseInt(json_version, 10); 
					if (json_version_int == VERSION) {
						res = true;
					}
				}
				catch (NumberFormatException e) {
					
				}
			}
		}
		catch (JSONException e) {
			
		}
		return res;
	}

	/**
	 * Fills admanDB from the response, and rb is modified in place. A JSONException from a section
	 * that is not an object, or from parseSection, stops the loop, while sections added before it
	 * stay in admanDB.
	 */
	public static void parse(JSONObject rb, AdmanDB admanDB, ArrayList<String> allowed_sections, Context context)
			throws JSONException {
		// The wrapper is taken out before the raw data is stored and before the keys are listed,
		// so it is not among the names walked below.
		if (rb.has(JSONToken.HTML_WRAPPER)) {
			admanDB.setHtml(rb.getString(JSONToken.HTML_WRAPPER));
			rb.remove(JSONToken.HTML_WRAPPER);
		}
		admanDB.setRawData(rb);
		// names() returns null for an object with no keys, hence the check.
		JSONArray sectionsNames = rb.names();
		if (sectionsNames != null) {
			int length = sectionsNames.length();
			JSONObject sectionData;
			String sectionName;
			Section section = null;
			// An empty allowed list means every recognized section is accepted. The list itself
			// must not be null.
			int allowedCount = allowed_sections.size();
			for (int i = 0; i < length; i++) {
				// The names array is built before the loop, so the removals from rb below do not
				// change which names are visited.
				sectionName = sectionsNames.getString(i);
				// Keys that are not section names, such as "version", are neither parsed nor
				// removed from rb.
				if (Sections.getSectionType(sectionName) != null) {
					boolean add = true;
					if (allowedCount > 0) {
						add = allowed_sections.contains(sectionName);
					}
					if (add) {
						sectionData = rb.getJSONObject(sectionName);
						// -1 is used when the index is missing or not an int; an invalid index is
						// reported, and the section is still built with -1.
						int index = -1;
						if (sectionData.has(JSONToken.SECTION_INDEX)) {
							try {
								index = sectionData.getInt(JSONToken.SECTION_INDEX);
							}
							catch (JSONException e) {
								String error = "Section parse error: invalid index value, section name: " + sectionName;
								Tracer.d(error + " message: "+e.getMessage());
								Sender.addMessage(error, RBParser.class.getName(), 40, e.getClass().getSimpleName(), admanDB.getUrl(), context);
							}
						}
						section = SectionsFactory.getSection(sectionName, index);
						parseSection(section, sectionData, admanDB.getUrl(), context);
						// A section with no banners is not stored. This includes one whose banners
						// all failed to parse, so that section is also removed from rb.
						if (section.getBannersCount() > 0) {
							admanDB.addSection(section);
						}
						else {
							rb.remove(sectionName);
						}
					}
					else {
						// Sections rejected by the allowed list are removed from rb in the same
						// way as empty ones.
						rb.remove(sectionName);
					}
				}
			}
		}
	}

	/**
	 * Keys read at the top level and at the section level. "type" also appears as STAT_TYPE, but
	 * is read in a different object.
	 */
	static interface JSONToken {
		static final String BANNERS = "banners";
		static final String BANNER_TYPE = "type";
		static final String BANNER_ID = "id";

		static final String SECTION_SETTINGS = "settings";
		static final String SECTION_DEBUG = "debug";
		static final String SECTION_DEBUG_URL = "url";
		static final String SECTION_INDEX = "index";
		static final String HTML_WRAPPER = "html_wrapper";

	}

	/**
	 * Keys read inside a banner object. "width" and "height" are also read inside the fullscreen
	 * portrait and landscape objects, while standard banners use imageWidth and imageHeight.
	 */
	static interface JSONTokenBanner {
		static final String BANNER_BUNDLE_ID = "bundle_id";
		static final String BANNER_WIDTH = "width";
		static final String BANNER_HEIGHT = "height";
		static final String BANNER_TRACKING_LINK = "trackingLink";
		static final String BANNER_FINAL_LINK = "finalLink";
		static final String BANNER_TIMEOUT = "timeout";
		static final String BANNER_BANNERID = "bannerID";
		static final String BANNER_URLSCHEME = "urlscheme";

		static final String BANNER_STATISTICS = "statistics";
		static final String STAT_TYPE = "type";
		static final String STAT_URL = "url";

		static final String BANNER_TITLE = "title";
		static final String BANNER_DESCRIPTION = "description";
		static final String BANNER_DISCLAIMER = "disclaimer";
		static final String BANNER_AGE_RESTRICTIONS = "ageRestrictions";
		static final String BANNER_IMAGE_LINK = "imageLink";
		static final String BANNER_IMAGE_WIDTH = "imageWidth";
		static final String BANNER_IMAGE_HEIGHT = "imageHeight";

		static final String BANNER_HAS_NOTIFICATION = "hasNotification";
		static final String BANNER_SHOW_AS_BANNER = "Banner";
		static final String BANNER_BUBBLE_ID = "bubble_id";
		static final String BANNER_REQUIRE_CATEGORY_HIGHLIGHT = "RequireCategoryHighlight";
		static final String BANNER_ICON_URL= "icon";
		static final String BANNER_ICON_HD_URL= "icon_hd";
		static final String BANNER_ITEM_HIGHLIGHT = "ItemHighlight";
		static final String BANNER_SHOW_AS_MAIN = "Main";
		static final String BANNER_MRGS_ID = "mrgs_id";
		static final String BANNER_VOTES = "votes";
		static final String BANNER_RATING = "rating";
		static final String BANNER_REQUIRE_WIFI = "RequireWifi";
		static final String BANNER_LABEL_TYPE = "labelType";
		static final String BANNER_STATUS = "status";
		static final String BANNER_PAID_TYPE = "paidType";
		static final String BANNER_SUBITEM = "subitem";

		static final String BANNER_COINS = "coins";
		static final String BANNER_COINS_ICON = "coins_icon";
		static final String BANNER_COINS_ICON_HD = "coins_icon_hd";
		static final String BANNER_COINS_ICON_BGCOLOR = "coins_icon_bgcolor";
		static final String BANNER_COINS_ICON_TEXTCOLOR = "coins_icon_textcolor";

		static final String BANNER_ALLOW_CLOSE = "allowClose";
		static final String BANNER_PORTRAIT_IMAGE = "portrait";
		static final String BANNER_LANDSCAPE_IMAGE = "landscape";
	}

	/**
	 * Keys for showcase section settings. ICON and ICON_HD are reused for the entries of the icon
	 * status array.
	 */
	static interface JSONTokenSettings {
		static final String ICON_STATUS = "icon_status";
		static final String VALUE = "value";
		static final String ICON = "icon";
		static final String ICON_HD = "icon_hd";
		static final String BUBBLE_ICON = "bubble_icon";
		static final String BUBBLE_ICON_HD = "bubble_icon_hd";
		static final String LABEL_ICON = "label_icon";
		static final String LABEL_ICON_HD = "label_icon_hd";

		static final String SC_TITLE = "title";
	}

	/**
	 * A checked exception that the per-type helpers throw so parseBanners can report which key
	 * failed. It is separate from java.text.ParseException.
	 */
	static class ParseException extends Exception {
		/**
		 * Each helper assigns a field name before its first read, so the value passed here is
		 * never null when a helper throws.
		 */
		public final String fieldName;

		public ParseException(final String fieldName, final String errorMessage) {
			super(errorMessage);
			this.fieldName = fieldName;
		}
	}
}
