/*
 * Issues a GET to the incognito/{0}/relation-status path template and only writes the raw reply to
 * the debug log; no result is built or sent.
 */
package ru.lorrevio.client.api.method.incognito;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.util.LogHelper;

public class IncognitoRelationStatusMethod extends AbstractMambaAPIMethod {

    public static final String ACTION = "api.method.ignore.anketaId.relation.status.get.action";

    public IncognitoRelationStatusMethod() {
        super(HttpMethod.GET, "incognito/{0}/relation-status");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject response) throws JSONException {
        // The whole body goes to the debug log as a single string under a fixed tag.
        LogHelper.d("IncognitoAnketaIdRelationStatus", response.toString());

    }

    @Override
    protected boolean useV5API() {
        return true;
    }
}
