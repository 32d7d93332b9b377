package ru.pelraro.android.adman.factories;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.android.adman.AdmanParams;
import ru.pelraro.android.adman.AdmanVersion;
import ru.pelraro.android.adman.net.AdRequest;
import ru.pelraro.android.adman.net.Request;

/**
 * Строит запросы к серверу рекламной системы.
 */
public final class RequestsFactory {

	/**
	 * Адрес сервера рекламной системы, with a closing '/'. Null until setServerUrl() is called:
	 * requests then fail at once, without a network call.
	 */
	private static volatile String serverUrl;

	private static final String INSTALL_PATH = "install/";

	private static final String REFERRER_PATH = "referrer/";

	private static final String LOG_PATH = "log/";

	private RequestsFactory() {
	}

	/**
	 * Sets the address of the ad system's server, e.g. "https://host:port/mobile/"; null
	 * switches the requests off.
	 */
	public static void setServerUrl(String url) {
		serverUrl = url;
	}

	/**
	 * The server address followed by the path, or null when no server is set.
	 */
	private static String url(String path) {
		String server = serverUrl;
		return server != null ? server + path : null;
	}

	/**
	 * Data request for the slot: the server's &lt;slot&gt;/ with the pad, the formats (comma
	 * separated), the custom params and the SDK version; the device data is added when it runs.
	 */
	public static AdRequest getAdRequest(AdmanParams params) {
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (params.getPadId() != null) {
			query.put("pad", params.getPadId());
		}
		if (params.getFormats().size() > 0) {
			StringBuilder formats = new StringBuilder();
			for (String format : params.getFormats()) {
				if (format != null) {
					if (formats.length() > 0) {
						formats.append(',');
					}
					formats.append(format);
				}
			}
			query.put("formats", formats.toString());
		}
		if (params.getCustomParams() != null) {
			params.getCustomParams().putDataTo(query);
		}
		query.put("adman_ver", AdmanVersion.VERSION);
		return new AdRequest(Request.appendParams(url(params.getSlotId() + "/"), query), params);
	}

	/**
	 * Install tracking request with the custom params (may be null) and the device data.
	 */
	public static Request getInstallRequest(String trackingId, Map<String, String> params) {
		Map<String, String> query = new LinkedHashMap<String, String>();
		query.put("tracking_id", trackingId);
		if (params != null) {
			query.putAll(params);
		}
		query.put("adman_ver", AdmanVersion.VERSION);
		return new Request(Request.appendParams(url(INSTALL_PATH), query), true);
	}

	/**
	 * Error report; null values are left out.
	 */
	public static Request getLogRequest(String message, String className, int level, String type, String url,
			String stackTrace) {
		Map<String, String> query = new LinkedHashMap<String, String>();
		query.put("message", message);
		query.put("class", className);
		query.put("level", String.valueOf(level));
		query.put("type", type);
		query.put("url", url);
		query.put("trace", stackTrace);
		query.put("adman_ver", AdmanVersion.VERSION);
		return new Request(Request.appendParams(url(LOG_PATH), query));
	}

	/**
	 * Request passing the install referrer, with the device data.
	 */
	public static Request getReferrerRequest(String referrer) {
		Map<String, String> query = new LinkedHashMap<String, String>();
		query.put("referrer", referrer);
		query.put("adman_ver", AdmanVersion.VERSION);
		return new Request(Request.appendParams(url(REFERRER_PATH), query), true);
	}
}
