/*
 * Fetches complaint causes with a GET on "complaint/causes/{0}", a path with one placeholder,
 * parses the reply into a GetCausesResponse and passes it on through sendResult.
 */
package ru.lorrevio.client.api.v5.complaint;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.v5.GetCausesResponse;

public class ComplaintCausesAnketaIdMethod extends AbstractMambaAPIMethod {

    public static final String ACTION = "api.method.complain.causes.get.action";

    public ComplaintCausesAnketaIdMethod() {
        super(HttpMethod.GET, "complaint/causes/{0}");
    }

    /**
     * Parsing happens fully before sendResult, so a JSONException from extract means no result at
     * all for this reply.
     */
    @Override
    protected void processApiResponse(Context context, JSONObject jsonResponse) throws JSONException {

        GetCausesResponse isFavoriteResponse = new GetCausesResponse();
        isFavoriteResponse.extract(jsonResponse);

        sendResult(context, isFavoriteResponse);
    }

    @Override
    protected boolean useV5API() {
        return true;
    }
}
