package ru.pelraro.android.adman.communication.js.calls;

import android.content.res.Configuration;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.android.adman.models.banners.Banner;

/**
 * JSStartCall - запускает показ секции на странице.
 *
 * Data: {"format": section name, "excludeBanners": [banner ids], "orientation": "portrait" or
 * "landscape"}; excludeBanners is left out when there are none.
 */
public class JSStartCall extends AbstractJSCall {

	public static final String TYPE = "start";

	/**
	 * @param orientation
	 *            a Configuration.ORIENTATION_ value
	 */
	public JSStartCall(String format, Banner[] excludeBanners, int orientation) {
		super(TYPE);
		try {
			jsonData.put("format", format);
			if (excludeBanners != null && excludeBanners.length > 0) {
				JSONArray ids = new JSONArray();
				for (Banner banner : excludeBanners) {
					ids.put(banner.getId());
				}
				jsonData.put("excludeBanners", ids);
			}
			jsonData.put("orientation",
					orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
		} catch (JSONException e) {}
	}

}
