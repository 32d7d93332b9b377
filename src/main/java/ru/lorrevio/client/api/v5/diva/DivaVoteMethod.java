/*
 * Casts a diva vote with a GET on "diva/vote" and reports the fixed string "ok" without reading
 * the reply.
 */
package ru.lorrevio.client.api.v5.diva;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

public class DivaVoteMethod extends AbstractMambaAPIMethod {

    public static final String ACTION = "api.v5.diva.vote.action";

    /**
     * Keys for the voted photo's id and the rating value.
     */
    public static final String PARAM_PHOTO_ID = "photo_id";
    public static final String PARAM_RATING = "rating";

    public DivaVoteMethod() {
        super(HttpMethod.GET, "diva/vote");
    }

    /**
     * This class does not override useV5API, so it gets the base class's value, unlike the other
     * methods here, which return true.
     */
    @Override
    protected void processApiResponse(Context context, JSONObject jsonResponse) throws JSONException {
        sendResult(context, "ok");
    }
}
