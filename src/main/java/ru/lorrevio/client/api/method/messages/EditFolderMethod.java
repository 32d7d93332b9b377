/*
 * Posts to EditFolder and passes only the reply's message string on through sendResult.
 */
package ru.lorrevio.client.api.method.messages;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

public class EditFolderMethod extends AbstractMambaAPIMethod {
    public static final String ACTION = "api.method.editfolder.post.action";

    public EditFolderMethod() {
        super(HttpMethod.POST, "EditFolder");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject response) throws JSONException {
        // getString throws JSONException when message is absent, so nothing reaches sendResult in
        // that case.
        String result = response.getString("message");
        sendResult(context, result);
    }


}
