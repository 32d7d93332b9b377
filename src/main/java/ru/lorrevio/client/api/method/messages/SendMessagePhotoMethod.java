/*
 * Posts to the users/{0}/photoMessage path template and reports completion by sending this class's
 * ACTION string as the result; the reply body is not read.
 */
package ru.lorrevio.client.api.method.messages;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

public class SendMessagePhotoMethod extends AbstractMambaAPIMethod {
    public static final String ACTION = "api.method.send.message.photo.post.action";

    public SendMessagePhotoMethod() {
        super(HttpMethod.POST, "users/{0}/photoMessage");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject response) throws JSONException {
        // The result is the constant ACTION, so every successful reply produces the same value.
        sendResult(context, ACTION);
    }

    @Override
    protected boolean useV5API() {
        return true;
    }
}
