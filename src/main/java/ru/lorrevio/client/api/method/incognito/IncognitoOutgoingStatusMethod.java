/*
 * Issues a GET to the incognito/{0}/outgoing-status path template, parses the JSON reply into an
 * IncognitoResponse and passes that object on through sendResult.
 */
package ru.lorrevio.client.api.method.incognito;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.IncognitoResponse;

public class IncognitoOutgoingStatusMethod extends AbstractMambaAPIMethod {

    public static final String ACTION = "api.method.ignore.anketaId.outgoing.status.get.action";

    public IncognitoOutgoingStatusMethod() {
        super(HttpMethod.GET, "incognito/{0}/outgoing-status");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject response) throws JSONException {
        // A new IncognitoResponse is filled from the whole reply object on each call; if extract
        // throws, the exception propagates and nothing is sent.
        IncognitoResponse outgoingIncognitoResponse = new IncognitoResponse();
        outgoingIncognitoResponse.extract(response);
        sendResult(context, outgoingIncognitoResponse);
    }

    @Override
    protected boolean useV5API() {
        return true;
    }
}
