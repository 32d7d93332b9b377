/*
 * Posts to the DeleteGiftComment endpoint and forwards the message string of the reply through
 * sendResult.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

public class DeleteGiftCommentMethod extends AbstractMambaAPIMethod {

	public final static String ACTION = "api.method.deletegiftcomment.post.action";

	public DeleteGiftCommentMethod() {
		super(HttpMethod.POST, "DeleteGiftComment");
	}

	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		// getString throws JSONException if message is missing, so that reply ends processing
		// without a result being sent here.
		String res = response.getString("message");
		sendResult(ctx, res);
	}
}
