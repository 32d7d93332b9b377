package ru.lorrevio.client.api.method.photo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

/**
 * Makes the photo given by the "photoId" POST parameter the main one and passes only the reply's
 * "message" string on.
 */
public class SetMainPhotoPostMethod extends AbstractMambaAPIMethod {

    public final static String ACTION = "api.method.set.main.photo.post.action";

    public SetMainPhotoPostMethod() {
        super(HttpMethod.POST, "SetMainPhoto");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject json) throws JSONException {
        String response = json.getString("message");
        sendResult(context, response);
    }
}
