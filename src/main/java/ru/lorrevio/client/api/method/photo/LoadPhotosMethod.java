package ru.lorrevio.client.api.method.photo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.GetPhotosResponse;

/**
 * Loads the albums of the user given by the "anketaId" GET parameter, or the own albums without
 * it.
 */
public class LoadPhotosMethod extends AbstractMambaAPIMethod {

    public final static String ACTION = "api.method.photos.get.action";

    public LoadPhotosMethod() {
        super(HttpMethod.GET, "Photos");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject json) throws JSONException {
        GetPhotosResponse response = new GetPhotosResponse();
        response.extract(json);
        sendResult(context, response);
    }
}
