/*
 * Builds the JSON envelope for a call into JS, in the form {"method": type, "data": jsonData}. The
 * envelope holds the same jsonData object, so whatever a subclass puts into jsonData after
 * construction appears in getJSON().
 */
package ru.pelraro.android.adman.communication.js.calls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AbstractJSCall - класс, реализующий общее поведение всех вызовов
 *
 */
public abstract class AbstractJSCall implements JSCall {

	/**
	 * Данные для вызова в JS
	 */
	private JSONObject envelope = new JSONObject();

	protected JSONObject jsonData = new JSONObject();

	private String type;


	public AbstractJSCall(String type) {
		this.type = type;
		try {
			envelope.put("method", this.type);
			envelope.put("data", jsonData);
		} catch (JSONException e) {}
	}

	@Override
	public JSONObject getJSON() {
		return this.envelope;
	}

	@Override
	public String getType() {
		return this.type;
	}

}
