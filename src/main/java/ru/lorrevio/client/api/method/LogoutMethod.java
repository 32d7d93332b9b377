/*
 * Posts to the Logout endpoint; whatever the reply contains, it sets the auth flag in settings to
 * false, commits it and sends an empty string as the result.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.api.AbstractMambaAPIMethod;

public class LogoutMethod extends AbstractMambaAPIMethod {
	
	public final static String ACTION = "api.method.logout.get.action";
	
	public LogoutMethod() {
		super(HttpMethod.POST, "Logout");
	}
	
	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		MambaApplication.getSettings().setAuth(false);
		MambaApplication.getSettings().commitUpdates();
		sendResult(ctx, "");
	}
}
