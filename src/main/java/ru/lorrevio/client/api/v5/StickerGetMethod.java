/*
 * Loads the contact sticker list with a GET on "contacts/stickers", parses the reply into a
 * StickerResponse and passes it on through sendResult.
 */
package ru.lorrevio.client.api.v5;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.v5.StickerResponse;

public class StickerGetMethod extends AbstractMambaAPIMethod {

    public static final String ACTION = "api.v5.sticker.get.action";

    public StickerGetMethod() {
        super(HttpMethod.GET, "contacts/stickers");
    }

    /**
     * If extract throws, the JSONException leaves the method before sendResult, so a half-parsed
     * sticker response is never sent.
     */
    @Override
    protected void processApiResponse(Context context, JSONObject jsonResponse) throws JSONException {
        StickerResponse response = new StickerResponse();
        response.extract(jsonResponse);

        sendResult(context, response);
    }

    @Override
    protected boolean useV5API() {
        return true;
    }
}
