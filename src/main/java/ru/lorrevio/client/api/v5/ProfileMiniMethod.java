/*
 * Requests "profile/mini" with a GET, parses the JSON reply into a ProfileMiniResponse and passes
 * it to sendResult.
 */
package ru.lorrevio.client.api.v5;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.ProfileMiniResponse;

/**
 * Loads the short own profile ("anketa") that the menu and the settings use.
 */
public class ProfileMiniMethod extends AbstractMambaAPIMethod {

    public static final String ACTION = "ru.lorrevio.client.api.method.profile.mini.get.action";

    public ProfileMiniMethod() {
        super(HttpMethod.GET, "profile/mini");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject jsonResponse) throws JSONException {
        ProfileMiniResponse response = new ProfileMiniResponse();
        response.extract(jsonResponse);
        // Runs only after extract succeeds, so a malformed reply throws JSONException out of
        // processApiResponse and nothing is sent.
        sendResult(context, response);
    }

    @Override
    protected boolean useV5API() {
        return true;
    }
}
