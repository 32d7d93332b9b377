/*
 * Posts to the GetVip endpoint and sends the message string from the reply as the result.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

public class GetVipPostMethod extends AbstractMambaAPIMethod {

	public final static String ACTION = "api.method.getvip.post.action";

	public GetVipPostMethod() {
		super(HttpMethod.POST, "GetVip");
	}

	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		// getString throws JSONException when message is absent, so sendResult is not reached for
		// such a reply.
		String message = response.getString("message");
		sendResult(ctx, message);
	}
}
