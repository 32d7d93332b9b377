/*
 * Loads the NewGift endpoint with GET, parses the reply into a NewGiftResponse and delivers it
 * through sendResult.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.NewGiftResponse;

public class NewGiftLoadMethod extends AbstractMambaAPIMethod {

	public final static String ACTION = "api.method.newgift.get.action";

	public NewGiftLoadMethod() {
		super(HttpMethod.GET, "NewGift");
	}

	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		NewGiftResponse newGiftResponse = new NewGiftResponse();
		// A JSONException from extract propagates out, so sendResult is skipped.
		newGiftResponse.extract(response);

		sendResult(ctx, newGiftResponse);
	}
}
