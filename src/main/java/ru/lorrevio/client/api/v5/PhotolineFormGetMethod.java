/*
 * Requests the photoline form with a GET to "photoline/form", fills a FormBuilder from the JSON
 * reply and hands it to sendResult. PhotolineFormPostMethod posts to the same path.
 */
package ru.lorrevio.client.api.v5;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.formbuilder.FormBuilder;

/**
 * Loads the form for getting onto the photoline: photo, count and message.
 */
public class PhotolineFormGetMethod extends AbstractMambaAPIMethod {

    public static final String ACTION = "api.v5.photoline.get.action";

    public PhotolineFormGetMethod() {
        super(HttpMethod.GET, "photoline/form");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject jsonResponse) throws JSONException {
        FormBuilder formBuilder = new FormBuilder();
        formBuilder.extract(jsonResponse);

        // Reached only after extract succeeds, so a malformed reply throws JSONException and no
        // result is sent.
        sendResult(context, formBuilder);
    }

    @Override
    protected boolean useV5API() {
        return true;
    }
}
