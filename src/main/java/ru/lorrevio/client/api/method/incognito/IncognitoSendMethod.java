/*
 * Sends a POST to the incognito/{0}/send path template, parses the JSON reply into a
 * MessageResponse and passes it on through sendResult.
 */
package ru.lorrevio.client.api.method.incognito;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.MessageResponse;

public class IncognitoSendMethod extends AbstractMambaAPIMethod {

    public static final String ACTION = "api.method.ignore.anketaId.send.post.action";

    public IncognitoSendMethod() {
        super(HttpMethod.POST, "incognito/{0}/send");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject response) throws JSONException {
        // Parsing runs on a fresh object per reply; a thrown JSONException leaves the method
        // before sendResult.
        MessageResponse messageResponse = new MessageResponse();
        messageResponse.extract(response);
        sendResult(context, messageResponse);
    }

    @Override
    protected boolean useV5API() {
        return true;
    }
}
