package ru.lorrevio.client.api.method.photo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

/**
 * Deletes the photo named in the GET parameters and passes only the reply's "message" string on.
 */
public class DeletePhotoMethod extends AbstractMambaAPIMethod {

    public final static String ACTION = "api.method.deletephoto.get.action";

    public DeletePhotoMethod() {
        super(HttpMethod.GET, "DeletePhoto");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject json) throws JSONException {
        // getString throws JSONException when "message" is absent, so such a reply never reaches
        // sendResult.
        String response = json.getString("message");
        sendResult(context, response);
    }
}
