/*
 * Issues a GET to the Chat path, parses the JSON reply into a ChatResponse and passes the filled
 * object on through sendResult.
 */
package ru.lorrevio.client.api.method.messages;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.ChatResponse;

public class ChatMethod extends AbstractMambaAPIMethod {
    public static final String ACTION = "api.method.chat.get.action";

    public ChatMethod() {
        // There is no useV5API override, so the base class default is used.
        super(HttpMethod.GET, "Chat");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject response) throws JSONException {
        // A new object per reply; a parse failure skips sendResult.
        ChatResponse chatResponse = new ChatResponse();
        chatResponse.extract(response);
        sendResult(context, chatResponse);
    }
}
