package ru.pelraro.android.adman.communication.js.calls;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSInitCall - передаёт странице данные сервера после её загрузки.
 *
 */
public class JSInitCall extends AbstractJSCall {

	public static final String TYPE = "init";

	/**
	 * @param rawData
	 *            the server's response; its keys become the call's data. null gives empty data.
	 */
	public JSInitCall(JSONObject rawData) {
		super(TYPE);
		copyData(rawData, jsonData);
	}

	/**
	 * Copies every key of the response into the call's data.
	 */
	static void copyData(JSONObject from, JSONObject to) {
		if (from != null) {
			Iterator<String> keys = from.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				try {
					to.put(key, from.get(key));
				} catch (JSONException e) {}
			}
		}
	}

}
