/*
 * Posts to the AddToIgnored endpoint and hands the message text from the reply to sendResult as
 * the result.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

public class AddToIgnoreMethod extends AbstractMambaAPIMethod {

	public final static String ACTION = "api.method.addtoignore.post.action";

	public AddToIgnoreMethod() {
		super(HttpMethod.POST, "AddToIgnored");
	}

	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		// Because getString is used, a reply without message throws JSONException before
		// sendResult runs.
		String res = response.getString("message");
		sendResult(ctx, res);
	}
}
