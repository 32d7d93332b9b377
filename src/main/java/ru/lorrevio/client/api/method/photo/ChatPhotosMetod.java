/*
 * Fetches album photos that can be attached in chat with a GET to users/albumAttach/photos.
 * processApiResponse parses the reply into a GetChatPhotosResponse via extract and passes it on
 * through sendResult.
 */
package ru.lorrevio.client.api.method.photo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.GetChatPhotosResponse;

public class ChatPhotosMetod extends AbstractMambaAPIMethod {

    public static final String ACTION = "api.method.chat.photos.get.action";

    public ChatPhotosMetod() {
        super(HttpMethod.GET, "users/albumAttach/photos");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject jsonObject) throws JSONException {
        GetChatPhotosResponse response = new GetChatPhotosResponse();
        response.extract(jsonObject);
        sendResult(context, response);
    }

    /**
     * Answers true to the superclass's useV5API query, unlike the album create, edit and delete
     * methods here, which leave it unoverridden.
     */
    @Override
    protected boolean useV5API() {
        return true;
    }
}
