package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.RatingResponse;

/**
 * One page of the top 100. The saved rating settings are posted as JSON; without them the body is
 * empty and the GET parameters ask for automatic selection.
 */
public class RatingMethod extends AbstractMambaAPIMethod {

    public static final String ACTION = "ru.lorrevio.client.api.method.rating.post.action";

    public RatingMethod() {
        super(HttpMethod.POST_JSON, "Rating");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject json) throws JSONException {
        RatingResponse response = new RatingResponse();
        response.extract(json);
        sendResult(context, response);
    }
}
