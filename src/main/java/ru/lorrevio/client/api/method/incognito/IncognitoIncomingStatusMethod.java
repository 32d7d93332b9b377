/*
 * Issues a GET to the incognito/{0}/incoming-status path template and only writes the raw reply to
 * the debug log; no response object is built and sendResult is not called.
 */
package ru.lorrevio.client.api.method.incognito;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.util.LogHelper;

public class IncognitoIncomingStatusMethod extends AbstractMambaAPIMethod {

    public static final String ACTION = "api.method.ignore.anketaId.incoming.status.get.action";

    public IncognitoIncomingStatusMethod() {
        super(HttpMethod.GET, "incognito/{0}/incoming-status");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject response)
            throws JSONException {
        // The entire JSON body is logged as one string under a fixed tag.
        LogHelper.d("IncognitoOutgoingStatus", response.toString());
    }

    @Override
    protected boolean useV5API() {
        return true;
    }

}
