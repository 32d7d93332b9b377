package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpCookie;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.api.retrofit.MambaCookieManager;
import ru.lorrevio.client.util.SettingsManager;

/**
 * Opens a session for the partner id and uuid given in the GET parameters. The server sets the
 * session cookie; its value is kept in the settings and sent as the result.
 */
public class SessionMethod extends AbstractMambaAPIMethod {

	public final static String ACTION = "api.method.session.get.action";

	public SessionMethod() {
		super(HttpMethod.GET, "Session");
	}

	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		// Without the cookie the stored SID is left as it was, and an empty string is sent.
		String sid = "";
		for (HttpCookie cookie : MambaCookieManager.getInstance().getCookieStore().getCookies()) {
			if (SID_COOKIE_NAME.equals(cookie.getName())) {
				sid = cookie.getValue();
				SettingsManager settings = MambaApplication.getSettings();
				settings.setSID(sid);
				settings.commitUpdates();
				break;
			}
		}
		sendResult(ctx, sid);
	}
}
