/*
 * Requests the Gifts endpoint with GET, parses the reply into a GiftsResponse and delivers it
 * through sendResult.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.GiftsResponse;

public class GiftsMethod  extends AbstractMambaAPIMethod {
	
	public final static String ACTION = "api.method.gifts.get.action";
	
	public GiftsMethod() {
		super(HttpMethod.GET, "Gifts");
	}
	
	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		GiftsResponse gifts = new GiftsResponse();
		// If extract throws JSONException, the exception leaves this method and no result is sent.
		gifts.extract(response);
		sendResult(ctx, gifts);
	}
	
	
	
}
