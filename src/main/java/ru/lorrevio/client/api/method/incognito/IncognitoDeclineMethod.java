/*
 * Sends a POST to the incognito/{0}/decline path template, parses the reply into a MessageResponse
 * and passes it on through sendResult; apart from the path and ACTION, it matches the approve
 * method step for step.
 */
package ru.lorrevio.client.api.method.incognito;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.MessageResponse;

public class IncognitoDeclineMethod extends AbstractMambaAPIMethod {

    public static final String ACTION = "api.method.ignore.anketaId.decline.post.action";

    public IncognitoDeclineMethod() {
        super(HttpMethod.POST, "incognito/{0}/decline");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject response) throws JSONException {
        // A fresh MessageResponse is built per reply; a JSONException during extract propagates
        // out and skips sendResult.
        MessageResponse approveMessageResponse = new MessageResponse();
        approveMessageResponse.extract(response);
        sendResult(context, approveMessageResponse);
    }

    @Override
    protected boolean useV5API() {
        return true;
    }
}
