/*
 * Fetches one notifications page with a GET to "Notifications", parses the reply into
 * MambaSysNotifications and hands it to the base class's sendResult.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.notification.MambaSysNotifications;

/**
 * Loads one page of notifications; offset, sectionType and read come in the GET parameters.
 */
public class NotificationsMethod extends AbstractMambaAPIMethod {

	public final static String ACTION = "api.method.notifications.get.action";

	public NotificationsMethod() {
		super(HttpMethod.GET, "Notifications");
	}

	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		// If extract throws JSONException, it leaves this method and sendResult is never reached.
		MambaSysNotifications notifications = new MambaSysNotifications();
		notifications.extract(response);
		sendResult(ctx, notifications);
	}
}
