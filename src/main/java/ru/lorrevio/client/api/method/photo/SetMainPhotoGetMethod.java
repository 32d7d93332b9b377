/*
 * Fetches the main-photo candidates with a GET to "SetMainPhoto", parses them into a
 * SetMainPhotoResponse and hands it to sendResult.
 */
package ru.lorrevio.client.api.method.photo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.SetMainPhotoResponse;

/**
 * Loads the photos the main photo can be chosen from.
 */
public class SetMainPhotoGetMethod extends AbstractMambaAPIMethod {

    public final static String ACTION = "api.method.set.main.photo.get.action";

    public SetMainPhotoGetMethod() {
        // The POST variants of this endpoint take a photo id or a file upload.
        super(HttpMethod.GET, "SetMainPhoto");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject json) throws JSONException {
        // A JSONException from extract skips sendResult.
        SetMainPhotoResponse response = new SetMainPhotoResponse();
        response.extract(json);
        sendResult(context, response);
    }
}
