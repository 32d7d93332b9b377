/*
 * Posts to the CreateAlbum endpoint, fills a CreateAlbumResponse from the JSON reply with extract,
 * then hands that object to sendResult.
 */
package ru.lorrevio.client.api.method.photo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.CreateAlbumResponse;

public class CreateAlbumMethod extends AbstractMambaAPIMethod {

    /**
     * Action string for this request; each method class in these files declares its own distinct
     * value.
     */
    public final static String ACTION = "api.method.createalbum.post.action";

    public CreateAlbumMethod() {
        super(HttpMethod.POST, "CreateAlbum");
    }

    @Override
    protected void  processApiResponse(Context context, JSONObject json) throws JSONException {
        CreateAlbumResponse response = new CreateAlbumResponse();
        response.extract(json);
        sendResult(context, response);
    }

}
