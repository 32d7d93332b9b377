/*
 * Posts to the NewGift endpoint and delivers the reply parsed into a NewGiftResponse through
 * sendResult.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.NewGiftResponse;

public class NewGiftPostMethod extends AbstractMambaAPIMethod {

	/**
	 * NewGiftPostPayMethod uses the same endpoint and HTTP method, so this action string is what
	 * separates the two results.
	 */
	public final static String ACTION = "api.method.newgift.post.action";

	public NewGiftPostMethod() {
		super(HttpMethod.POST, "NewGift");
	}

	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		NewGiftResponse newGiftResponse = new NewGiftResponse();
		newGiftResponse.extract(response);

		sendResult(ctx, newGiftResponse);
	}
}
