/*
 * Posts to the NewGift endpoint, as NewGiftPostMethod does, and sends the parsed NewGiftResponse
 * under its own pay action string.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.NewGiftResponse;

public class NewGiftPostPayMethod extends AbstractMambaAPIMethod {

	public final static String ACTION = "api.method.newgift.pay.post.action";

	public NewGiftPostPayMethod() {
		super(HttpMethod.POST, "NewGift");
	}

	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		NewGiftResponse newGiftResponse = new NewGiftResponse();
		// If extract throws JSONException, the exception leaves the method before sendResult.
		newGiftResponse.extract(response);

		sendResult(ctx, newGiftResponse);
	}
}
