/*
 * Posts to MoveContacts and passes only the reply's message string on through sendResult.
 */
package ru.lorrevio.client.api.method.messages;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

public class MoveContactsMethod extends AbstractMambaAPIMethod {
    public static final String ACTION = "api.method.movecontacts.post.action";

    public MoveContactsMethod() {
        super(HttpMethod.POST, "MoveContacts");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject response) throws JSONException {
        // getString throws JSONException if message is missing, so the method then exits before
        // sendResult.
        String result = response.getString("message");
        sendResult(context, result);
    }


}
