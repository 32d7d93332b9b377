package ru.pelraro.android.adman.communication.js.calls;

import org.json.JSONObject;

/**
 * JSCall - вызов метода JS-части рекламной страницы.
 *
 */
public interface JSCall {

	/**
	 * The call as the page's AdmanJS.execute() receives it: {"method": type, "data": {...}}.
	 */
	public JSONObject getJSON();

	/**
	 * Name of the JS method.
	 */
	public String getType();

}
