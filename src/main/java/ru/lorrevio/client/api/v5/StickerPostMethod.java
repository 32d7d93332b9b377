/*
 * Posts a sticker as JSON to "users/{0}/sticker", a path template with one placeholder, and passes
 * the reply on without parsing it.
 */
package ru.lorrevio.client.api.v5;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

public class StickerPostMethod extends AbstractMambaAPIMethod{

    public static final String ACTION = "api.v5.sticker.post.action";
    public StickerPostMethod() {
        super(HttpMethod.POST_JSON, "users/{0}/sticker");
    }
    /**
     * The result is the reply's text from toString, so receivers get a String rather than a model
     * object.
     */
    @Override
    protected void processApiResponse(Context context, JSONObject jsonResponse) throws JSONException {
        sendResult(context, jsonResponse.toString());
    }

    @Override
    protected boolean useV5API() {
        return true;
    }

}
