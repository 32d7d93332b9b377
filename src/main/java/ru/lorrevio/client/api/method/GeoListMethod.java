/*
 * Requests the GeoList endpoint with GET, fills a new GeoListResponse from the JSON reply and
 * delivers that object through sendResult.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.GeoListResponse;

public class GeoListMethod extends AbstractMambaAPIMethod {

	public final static String ACTION = "api.method.geolist.get.action";

	public GeoListMethod() {
		super(HttpMethod.GET, "GeoList");
	}

	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		GeoListResponse resp = new GeoListResponse();
		// A JSONException from extract propagates out of processApiResponse, so sendResult is
		// skipped.
		resp.extract(response);
		sendResult(ctx, resp);
	}
}
