/*
 * Posts to the UserCoords endpoint and sends the message text from the reply as the result.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

public class UserCoordsPostMethod extends AbstractMambaAPIMethod {

	public final static String ACTION = "api.method.usercoords.post.action";

	public UserCoordsPostMethod() {
		super(HttpMethod.POST, "UserCoords");
	}

	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		// optString yields an empty string when message is absent, so a result is sent even then.
		String res = response.optString("message");
		sendResult(ctx, res);
	}
}
