/*
 * Posts to the RestoreProfile endpoint and discards the reply body, sending an empty string as the
 * result for each reply it processes.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

public class RestoreProfileMethod extends AbstractMambaAPIMethod {

	public final static String ACTION = "api.method.restoreprofile.post.action";

	public RestoreProfileMethod() {
		super(HttpMethod.POST, "RestoreProfile");
	}

	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		sendResult(ctx, "");
	}
}
