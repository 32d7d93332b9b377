package ru.pelraro.android.adman.net;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.adman.AdmanParams;
import ru.pelraro.android.adman.Tracer;
import ru.pelraro.android.adman.models.AdmanDB;
import ru.pelraro.android.adman.parsers.RBParser;

/**
 * Запрос данных рекламной системы. Ответ сервера разбирается
 * {@link RBParser} в {@link AdmanDB}; разрешены только секции форматов из
 * параметров (все, если форматы не заданы).
 */
public class AdRequest extends Request {

	private AdmanParams params;

	/**
	 * Result of the last execution; null after a failure or an unusable response.
	 */
	private AdmanDB db;

	/**
	 * Why the last execution gave no data; null when it gave data.
	 */
	private String error;

	public AdRequest(String url, AdmanParams params) {
		super(url, true);
		this.params = params;
	}

	public AdmanDB getDb() {
		return db;
	}

	public String getError() {
		return error;
	}

	@Override
	protected void onFail(Throwable e) {
		db = null;
		error = e.getMessage() != null ? e.getMessage() : e.toString();
	}

	/**
	 * A response that is not a JSON object of the supported version still makes a successful
	 * execution (sending it again would give the same answer), but without data.
	 */
	@Override
	protected void onResponse(byte[] data, String requestUrl, Context context) {
		db = null;
		error = null;
		try {
			JSONObject rb = new JSONObject(new String(data, "UTF-8"));
			if (RBParser.checkVersion(rb)) {
				AdmanDB result = new AdmanDB(requestUrl);
				RBParser.parse(rb, result, params.getFormats(), context);
				db = result;
			} else {
				error = "Unsupported data version";
				Tracer.d(error);
				Sender.addMessage(error, getClass().getName(), 40, "VersionError", requestUrl, context);
			}
		} catch (JSONException e) {
			error = "Data parse error: " + e.getMessage();
			Tracer.d(error);
			Sender.addMessage(error, getClass().getName(), 40, e.getClass().getSimpleName(), requestUrl, context);
		} catch (UnsupportedEncodingException e) {
			error = e.toString();
		}
	}
}
