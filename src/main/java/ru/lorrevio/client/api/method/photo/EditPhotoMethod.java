/*
 * Posts photo edits to the EditPhoto endpoint, logs the raw reply, then forwards its message
 * string to sendResult.
 */
package ru.lorrevio.client.api.method.photo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.util.LogHelper;

public class EditPhotoMethod extends AbstractMambaAPIMethod {

    public final static String ACTION = "api.method.editphoto.post.action";

    public EditPhotoMethod() {
        super(HttpMethod.POST, "EditPhoto");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject json) throws JSONException {

        // Logs the whole reply under an empty tag before message is read, so the body reaches the
        // log even when that key is missing and getString throws.
        LogHelper.d("", json.toString());
        String response = json.getString("message");
        sendResult(context, response);
    }

}
