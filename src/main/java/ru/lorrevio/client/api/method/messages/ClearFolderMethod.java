/*
 * Posts to ClearFolder and passes only the reply's message string on through sendResult.
 */
package ru.lorrevio.client.api.method.messages;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

public class ClearFolderMethod extends AbstractMambaAPIMethod {
    public static final String ACTION = "api.method.clearfolder.post.action";

    public ClearFolderMethod() {
        super(HttpMethod.POST, "ClearFolder");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject response) throws JSONException {
        // getString throws JSONException when the message key is absent, so sendResult is then
        // skipped; non-string values are converted to text.
        String result = response.getString("message");
        sendResult(context, result);
    }


}
