/*
 * Posts to the HideGiftAuthor endpoint and sends the message text from the reply as the result.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

public class HideGiftAuthorMethod extends AbstractMambaAPIMethod {

	public final static String ACTION = "api.method.hidegiftauthor.action";

	public HideGiftAuthorMethod() {
		super(HttpMethod.POST, "HideGiftAuthor");
	}

	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		// optString returns an empty string when message is absent, so every reply that reaches
		// this method produces a result.
		String message = response.optString("message");

		sendResult(ctx, message);
	}
}
