/*
 * Posts the settings form as JSON to the "Settings" endpoint, which SettingsGetMethod reads, and
 * passes only the reply's "message" string on as the result.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

public class SettingsPostMethod extends AbstractMambaAPIMethod {

	public final static String ACTION = "api.method.settings.list.post.action";

	public SettingsPostMethod() {
		super(HttpMethod.POST_JSON, "Settings");
	}

	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		// getString throws JSONException when the reply has no "message", so sendResult is not
		// reached.
		String message = response.getString("message");
		sendResult(ctx, message);
	}
}
