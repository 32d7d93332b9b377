/*
 * Fetches the GetUp endpoint by GET and parses the reply into a GetUpResponse, which is passed to
 * sendResult.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.GetUpResponse;

public class GetUpLoadMethod extends AbstractMambaAPIMethod {

	public final static String ACTION = "api.method.getup.get.action";

	public GetUpLoadMethod() {
		super(HttpMethod.GET, "GetUp");
	}

	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		GetUpResponse resp = new GetUpResponse();
		// A JSONException thrown by extract leaves processApiResponse before the result is sent.
		resp.extract(response);
		sendResult(ctx, resp);
	}
}
