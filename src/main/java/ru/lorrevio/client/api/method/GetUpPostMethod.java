/*
 * Posts to the GetUp endpoint and sends the message string from the reply as the result.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

public class GetUpPostMethod extends AbstractMambaAPIMethod {

	public final static String ACTION = "api.method.getup.post.action";

	public GetUpPostMethod() {
		super(HttpMethod.POST, "GetUp");
	}

	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		// getString throws JSONException when message is absent, so no result is sent from here in
		// that case.
		String message = response.getString("message");
		sendResult(ctx, message);
	}
}
