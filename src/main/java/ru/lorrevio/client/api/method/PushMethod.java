/*
 * Posts to the Push endpoint and ignores the reply body, sending an empty string as the result for
 * each reply it processes.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

public class PushMethod extends AbstractMambaAPIMethod {

    public final static String ACTION = "api.method.push.post.action";

    public PushMethod() {
        super(HttpMethod.POST, "Push");
    }

    @Override
    protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
        sendResult(ctx, "");
    }
}
