/*
 * Requests the HitList endpoint with GET; when a reply arrives, it sends the class's ACTION string
 * as the result without reading the JSON.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.HitListResponse;

public class HitListMethod extends AbstractMambaAPIMethod {
	
	public final static String ACTION = "api.method.hitlist.get.action";
	
	public HitListMethod() {
		super(HttpMethod.GET, "HitList");
	}
	
	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		HitListResponse hitList = new HitListResponse();
		// The result is the constant ACTION value, so it is the same string whatever the reply
		// contains.
		sendResult(ctx, ACTION);
	}
}
