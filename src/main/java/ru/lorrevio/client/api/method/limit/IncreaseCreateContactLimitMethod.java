package ru.lorrevio.client.api.method.limit;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

/**
 * POSTs to the endpoint of IncreaseCreateContactLimitLoadMethod and passes only the reply's
 * "message" string on.
 */
public class IncreaseCreateContactLimitMethod extends AbstractMambaAPIMethod {
    public static final String ACTION = "api.method.increase.create.contact.limit.post.action";

    public IncreaseCreateContactLimitMethod() {
        super(HttpMethod.POST, "IncreaseCreateContactLimit");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject response) throws JSONException {
        // A reply lacking "message" throws JSONException here and nothing is sent.
        String message = response.getString("message");
        sendResult(context, message);
    }
}
