/*
 * Posts album changes to the EditAlbum endpoint and passes the message string from the JSON reply
 * to sendResult, the same reply handling DeleteAlbumMethod uses.
 */
package ru.lorrevio.client.api.method.photo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

/**
 * Редактирование уже существующего альбома
 */
public class EditAlbumMethod extends AbstractMambaAPIMethod {

    public final static String ACTION = "api.method.editalbum.post.action";

    public EditAlbumMethod() {
        super(HttpMethod.POST, "EditAlbum");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject json) throws JSONException {
        // A reply without a message key makes getString throw, so sendResult is skipped.
        String response = json.getString("message");
        sendResult(context, response);
    }

}
