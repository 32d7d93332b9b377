/*
 * Posts to SendMessage, parses the reply into a SendMessageResponse and passes that object on
 * through sendResult.
 */
package ru.lorrevio.client.api.method.messages;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.SendMessageResponse;

public class SendMessageMethod extends AbstractMambaAPIMethod {

    public static final String ACTION = "api.method.sendmessage.post.action";

    public SendMessageMethod() {
        // There is no useV5API override, so the base class default applies.
        super(HttpMethod.POST, "SendMessage");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject response) throws JSONException {
        // A fresh object per reply; if extract throws, nothing is sent.
        SendMessageResponse sendMessageResponse = new SendMessageResponse();
        sendMessageResponse.extract(response);
        sendResult(context, sendMessageResponse);
    }


}
