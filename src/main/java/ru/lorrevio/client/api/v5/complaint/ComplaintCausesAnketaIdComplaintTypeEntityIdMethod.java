/*
 * Fetches complaint causes with a GET on "complaint/causes/{0}/{1}/{2}", a path with three
 * placeholders, and parses the reply into a GetCausesResponse for sendResult.
 * ComplaintCausesAnketaIdMethod builds the same response type from a one-placeholder path.
 */
package ru.lorrevio.client.api.v5.complaint;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.v5.GetCausesResponse;

public class ComplaintCausesAnketaIdComplaintTypeEntityIdMethod extends AbstractMambaAPIMethod {

    public static final String ACTION = "api.method.complain.causes.anketaid.complainttype.get.action";

    public ComplaintCausesAnketaIdComplaintTypeEntityIdMethod() {
        super(HttpMethod.GET, "complaint/causes/{0}/{1}/{2}");
    }

    /**
     * extract must finish before sendResult; a parsing failure throws JSONException and no causes
     * are sent.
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
