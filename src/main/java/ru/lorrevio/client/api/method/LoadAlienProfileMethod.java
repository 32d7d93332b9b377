/*
 * Loads a profile from the Anketa endpoint by GET, parses the reply into an AlienProfileResponse
 * and sends it as the result.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.AlienProfileResponse;

public class LoadAlienProfileMethod extends AbstractMambaAPIMethod {
	
	public final static String ACTION = "api.method.anketa.get.action";
	
	public LoadAlienProfileMethod() {
		super(HttpMethod.GET, "Anketa");
	}
	
	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		AlienProfileResponse res = new AlienProfileResponse();
		// If extract throws JSONException, processApiResponse exits and no result is sent.
		res.extract(response);
		sendResult(ctx, res);
	}
	
	
	
	
}
