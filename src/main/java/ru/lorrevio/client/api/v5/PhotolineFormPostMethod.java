package ru.lorrevio.client.api.v5;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.v5.RidePhotolineResponse;

/**
 * Posts the filled photoline form. The reply holds the published photos, or the form again when
 * it has to be corrected.
 */
public class PhotolineFormPostMethod extends AbstractMambaAPIMethod {

    public static final String ACTION = "api.v5.photoline.form.post.action";

    public PhotolineFormPostMethod() {
        super(HttpMethod.POST_JSON, "photoline/form");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject jsonResponse) throws JSONException {
        RidePhotolineResponse response = new RidePhotolineResponse();
        response.extract(jsonResponse);

        sendResult(context, response);
    }

    @Override
    protected boolean useV5API() {
        return true;
    }
}
