/*
 * Posts to DeleteContacts and passes only the reply's message text on through sendResult.
 */
package ru.lorrevio.client.api.method.messages;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

public class DeleteContactsMethod extends AbstractMambaAPIMethod {
    public static final String ACTION = "api.method.deletecontacts.post.action";

    public DeleteContactsMethod() {
        super(HttpMethod.POST, "DeleteContacts");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject response) throws JSONException {
        // If the reply has no message key, getString throws JSONException and no result is sent.
        String result = response.getString("message");
        sendResult(context, result);
    }


}
