package ru.lorrevio.client.api.method.limit;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

/**
 * POSTs to the endpoint of IncreaseMaxViewLimitLoadMethod and passes only the reply's "message"
 * string on.
 */
public class IncreaseMaxViewLimitMethod extends AbstractMambaAPIMethod {
    public static final String ACTION = "api.method.increasemaxviewlimit.post.action";

    public IncreaseMaxViewLimitMethod() {
        super(HttpMethod.POST, "IncreaseMaxViewLimit");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject response) throws JSONException {
        // A reply lacking "message" throws JSONException here and nothing is sent.
        String message = response.getString("message");
        sendResult(context, message);
    }
}
