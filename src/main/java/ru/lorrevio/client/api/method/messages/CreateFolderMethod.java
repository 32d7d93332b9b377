/*
 * Posts to CreateFolder and repacks the reply's id and message fields into an Android Bundle,
 * which is passed on through sendResult.
 */
package ru.lorrevio.client.api.method.messages;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

public class CreateFolderMethod extends AbstractMambaAPIMethod {
    public static final String ACTION = "api.method.createfolder.post.action";

    public CreateFolderMethod() {
        super(HttpMethod.POST, "CreateFolder");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject response) throws JSONException {
        // getInt and getString throw JSONException if the key is missing or cannot be converted,
        // and no Bundle is sent.
        int folderId = response.getInt("id");
        String message = response.getString("message");
        // A reply {"id":7,"message":"ok"} yields a Bundle holding int id=7 and string
        // message="ok".
        Bundle result = new Bundle();
        result.putInt("id", folderId);
        result.putString("message", message);
        sendResult(context, result);
    }


}
