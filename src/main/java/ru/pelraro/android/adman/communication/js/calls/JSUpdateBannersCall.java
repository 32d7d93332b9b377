package ru.pelraro.android.adman.communication.js.calls;

import org.json.JSONObject;

/**
 * JSUpdateBannersCall - передаёт странице новые данные сервера во время
 * показа.
 *
 */
public class JSUpdateBannersCall extends AbstractJSCall {

	public static final String TYPE = "updateBanners";

	/**
	 * @param rawData
	 *            the server's new response; its keys become the call's data.
	 */
	public JSUpdateBannersCall(JSONObject rawData) {
		super(TYPE);
		JSInitCall.copyData(rawData, jsonData);
	}

}
