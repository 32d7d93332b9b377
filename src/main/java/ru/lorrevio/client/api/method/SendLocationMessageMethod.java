/*
 * Posts to sendLocationMessage, parses the reply into a SendMessageResponse and delivers it as the
 * result.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.SendMessageResponse;

public class SendLocationMessageMethod extends AbstractMambaAPIMethod {

    public final static String ACTION = "api.method.chat.sentLocationMessage.get.action";

    public SendLocationMessageMethod() {
        super(HttpMethod.POST, "sendLocationMessage");
    }


    @Override
    protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
        SendMessageResponse res = new SendMessageResponse();
        // If extract throws JSONException, processApiResponse exits and sendResult is not called.
        res.extract(response);
        sendResult(ctx, res);
    }
}
