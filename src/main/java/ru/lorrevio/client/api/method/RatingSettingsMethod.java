package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.formbuilder.FormBuilder;

/**
 * Loads the form of the top 100 settings. The filled form is not posted: the screen saves it and
 * RatingMethod sends it with each request.
 */
public class RatingSettingsMethod extends AbstractMambaAPIMethod {

    public static final String ACTION = "ru.lorrevio.client.api.method.rating.settings.get.action";

    public RatingSettingsMethod() {
        super(HttpMethod.GET, "RatingSettings");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject json) throws JSONException {
        FormBuilder formBuilder = new FormBuilder();
        formBuilder.extract(json);
        sendResult(context, formBuilder);
    }
}
