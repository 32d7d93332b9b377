/*
 * Sends a POST to the incognito/{0}/approve path template and turns the JSON reply into a
 * MessageResponse, which is passed on through sendResult.
 */
package ru.lorrevio.client.api.method.incognito;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.MessageResponse;

public class IncognitoApproveMethod extends AbstractMambaAPIMethod {

    /**
     * Public identifier string for this method; nothing in this class reads it.
     */
    public static final String ACTION = "api.method.ignore.anketaId.approve.post.action";

    public IncognitoApproveMethod() {
        super(HttpMethod.POST, "incognito/{0}/approve");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject response) throws JSONException {
        // The reply is parsed into a new object on each call, so no state is kept between
        // requests; if parsing throws, sendResult is never reached.
        MessageResponse approveMessageResponse = new MessageResponse();
        approveMessageResponse.extract(response);
        sendResult(context, approveMessageResponse);
    }

    @Override
    protected boolean useV5API() {
        return true;
    }
}
