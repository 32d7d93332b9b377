/*
 * Fetches the contact limit offer with a GET, parses the reply into a MambaLimitResponse and hands
 * it to sendResult.
 */
package ru.lorrevio.client.api.method.limit;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.MambaLimitResponse;

/**
 * Loads the offer to raise the limit of new contacts; IncreaseCreateContactLimitMethod accepts it.
 */
public class IncreaseCreateContactLimitLoadMethod extends AbstractMambaAPIMethod {
    public static final String ACTION = "api.method.increase.create.contact.limit.get.action";

    public IncreaseCreateContactLimitLoadMethod() {
        // The same endpoint name with POST belongs to IncreaseCreateContactLimitMethod; the HTTP
        // method alone tells the two apart.
        super(HttpMethod.GET, "IncreaseCreateContactLimit");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject response) throws JSONException {
        // A JSONException from extract leaves this method before sendResult, so a malformed offer
        // sends nothing.
        MambaLimitResponse mambaLimitResponse = new MambaLimitResponse();
        mambaLimitResponse.extract(response);
        sendResult(context, mambaLimitResponse);
    }
}
