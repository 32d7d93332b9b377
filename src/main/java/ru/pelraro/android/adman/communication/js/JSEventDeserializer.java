package ru.pelraro.android.adman.communication.js;

import android.webkit.ConsoleMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.adman.communication.js.events.DefaultJSEvent;
import ru.pelraro.android.adman.communication.js.events.JSAdClickEvent;
import ru.pelraro.android.adman.communication.js.events.JSAdErrorEvent;
import ru.pelraro.android.adman.communication.js.events.JSAdStartEvent;
import ru.pelraro.android.adman.communication.js.events.JSErrorEvent;
import ru.pelraro.android.adman.communication.js.events.JSEvent;
import ru.pelraro.android.adman.communication.js.events.JSExpandEvent;
import ru.pelraro.android.adman.communication.js.events.JSSizeChangeEvent;
import ru.pelraro.android.adman.communication.js.events.JSStatEvent;

/**
 * Разбирает события, которые страница передаёт через console.log: сообщение -
 * JSON объект с именем события в "event" и его данными, например
 * {"event": "onAdClick", "bannerId": "12", "format": "standard_320x50"}.
 * 
 * <pre>
 * onAdClick     bannerId, format
 * onAdStart     banners (array of ids), format
 * onError       error
 * onAdError     error
 * onExpand      width, height (dp; absent means 0)
 * onSizeChange  width, height (dp)
 * onStat        stats (array of URLs), type
 * onReady, onCollapse, onCloseClick, onComplete, onNoAd, onRequestNewAds - no data
 * </pre>
 */
public final class JSEventDeserializer {

	private static final String EVENT = "event";

	private static final List<String> SIMPLE_EVENTS = Arrays.asList("onReady", "onCollapse", "onCloseClick",
			"onComplete", "onNoAd", "onRequestNewAds");

	private JSEventDeserializer() {
	}

	/**
	 * Returns the event in the console message, or null when the message is not an event: not a
	 * JSON object, no "event" name, or an unknown one.
	 */
	public static JSEvent deserialize(ConsoleMessage consoleMessage) {
		String message = consoleMessage != null ? consoleMessage.message() : null;
		if (message == null || !message.trim().startsWith("{")) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(message);
			String type = json.optString(EVENT, null);
			if (type == null) {
				return null;
			}
			if (SIMPLE_EVENTS.contains(type)) {
				return new DefaultJSEvent(type);
			}
			if (type.equals("onAdClick")) {
				return new JSAdClickEvent(json.optString("bannerId", null), json.optString("format", null));
			}
			if (type.equals("onAdStart")) {
				List<String> banners = getStrings(json.optJSONArray("banners"));
				return new JSAdStartEvent(banners.toArray(new String[banners.size()]),
						json.optString("format", null));
			}
			if (type.equals("onError")) {
				return new JSErrorEvent(json.optString("error", null));
			}
			if (type.equals("onAdError")) {
				return new JSAdErrorEvent(json.optString("error", null));
			}
			if (type.equals("onExpand")) {
				return new JSExpandEvent(json.optInt("width", 0), json.optInt("height", 0));
			}
			if (type.equals("onSizeChange")) {
				return new JSSizeChangeEvent(json.optInt("width", 0), json.optInt("height", 0));
			}
			if (type.equals("onStat")) {
				return new JSStatEvent(getStrings(json.optJSONArray("stats")), json.optString("type", null));
			}
		} catch (JSONException e) {
			// not an event
		}
		return null;
	}

	private static List<String> getStrings(JSONArray array) {
		List<String> result = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				if (!array.isNull(i)) {
					result.add(array.optString(i));
				}
			}
		}
		return result;
	}
}
