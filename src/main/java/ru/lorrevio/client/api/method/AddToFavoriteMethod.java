/*
 * Posts to the AddToFavorite endpoint and passes the message text from the reply to sendResult as
 * the result.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

public class AddToFavoriteMethod extends AbstractMambaAPIMethod {

	public final static String ACTION = "api.method.addtofavorite.post.action";

	public AddToFavoriteMethod() {
		super(HttpMethod.POST, "AddToFavorite");
	}

	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		// getString throws JSONException when message is absent, so sendResult is not reached for
		// such a reply.
		String res = response.getString("message");
		sendResult(ctx, res);
	}
}
