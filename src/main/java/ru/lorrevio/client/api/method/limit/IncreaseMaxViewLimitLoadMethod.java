/*
 * Issues a GET to the IncreaseMaxViewLimit path, parses the JSON reply into a MambaLimitResponse
 * and passes it on through sendResult.
 */
package ru.lorrevio.client.api.method.limit;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.MambaLimitResponse;

public class IncreaseMaxViewLimitLoadMethod extends AbstractMambaAPIMethod {
    public static final String ACTION = "api.method.increasemaxviewlimit.get.action";

    public IncreaseMaxViewLimitLoadMethod() {
        // There is no useV5API override here, so the base class's default for that hook applies.
        super(HttpMethod.GET, "IncreaseMaxViewLimit");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject response) throws JSONException {
        // If extract throws, the exception propagates and sendResult is skipped.
        MambaLimitResponse mambaLimitResponse = new MambaLimitResponse();
        mambaLimitResponse.extract(response);
        sendResult(context, mambaLimitResponse);
    }
}
