/*
 * Posts to the Wink endpoint and sends the message text from the reply as the result.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

public class WinkMethod extends AbstractMambaAPIMethod {

	public final static String ACTION = "api.method.wink.post.action";

	public WinkMethod() {
		super(HttpMethod.POST, "Wink");
	}

	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		// optString returns an empty string when message is missing, so this step never throws.
		String res = response.optString("message");
		sendResult(ctx, res);
	}
}
