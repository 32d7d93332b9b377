/*
 * Posts to the DeleteAlbum endpoint and forwards only the reply's message string to sendResult,
 * not a parsed response object.
 */
package ru.lorrevio.client.api.method.photo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

public class DeleteAlbumMethod extends AbstractMambaAPIMethod {

    public final static String ACTION = "api.method.deletealbum.post.action";

    public DeleteAlbumMethod() {
        super(HttpMethod.POST, "DeleteAlbum");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject json) throws JSONException {
        // getString throws JSONException when the reply has no message key, so sendResult is not
        // reached in that case.
        String response = json.getString("message");
        sendResult(context, response);
    }
}
