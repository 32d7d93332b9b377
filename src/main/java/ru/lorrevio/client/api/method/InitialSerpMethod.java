/*
 * Posts a JSON request to the SearchResult endpoint and delivers the parsed SearchResultsResponse
 * directly, without the background thread or database insert that SearchResultMethod uses for the
 * same endpoint.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.SearchResultsResponse;

public class InitialSerpMethod extends AbstractMambaAPIMethod {

	public final static String ACTION = "api.method.initialSERPMethod.get.action";

	public InitialSerpMethod() {
		super(HttpMethod.POST_JSON, "SearchResult");
	}
	
	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		SearchResultsResponse res = new SearchResultsResponse();
		// A JSONException from extract propagates, so sendResult is skipped.
		res.extract(response);
		sendResult(ctx, res);
	}

}
