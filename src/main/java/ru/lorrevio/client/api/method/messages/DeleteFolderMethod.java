/*
 * Posts to DeleteFolder and passes the reply's message string on through sendResult.
 */
package ru.lorrevio.client.api.method.messages;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

public class DeleteFolderMethod extends AbstractMambaAPIMethod {
    public static final String ACTION = "api.method.deletefolder.post.action";

    public DeleteFolderMethod() {
        super(HttpMethod.POST, "DeleteFolder");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject response) throws JSONException {
        // A missing message key makes getString throw JSONException, which leaves before
        // sendResult.
        String result = response.getString("message");
        sendResult(context, result);
    }


}
