package ru.lorrevio.client.api.method.photo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

/**
 * Uploads the file given by the "EXTRA_FILE_PATH" POST parameter as the new main photo and passes
 * only the reply's "message" string on.
 */
public class SetMainPhotoPostFileMethod extends AbstractMambaAPIMethod {

    public final static String ACTION = "api.method.set.main.photo.post.file.action";

    public SetMainPhotoPostFileMethod() {
        super(HttpMethod.POST_FILE, "SetMainPhoto");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject json) throws JSONException {
        String response = json.getString("message");
        sendResult(context, response);
    }
}
