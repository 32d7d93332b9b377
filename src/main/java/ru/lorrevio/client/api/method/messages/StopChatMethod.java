/*
 * Posts to StopChat, parses the JSON reply into a StopCHatResponse and passes that object on
 * through sendResult.
 */
package ru.lorrevio.client.api.method.messages;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.StopCHatResponse;

public class StopChatMethod extends AbstractMambaAPIMethod {
    public static final String ACTION = "api.method.stopchat.post.action";

    public StopChatMethod() {
        // There is no useV5API override, so the base class default applies.
        super(HttpMethod.POST, "StopChat");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject response) throws JSONException {
        // Parsing uses a fresh object each time; a failure in extract propagates and sends
        // nothing.
        StopCHatResponse stopCHatResponse = new StopCHatResponse();
        stopCHatResponse.extract(response);
        sendResult(context, stopCHatResponse);
    }


}
