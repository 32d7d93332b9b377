/*
 * Loads the GetReal form with a GET request and parses the whole reply into a FormBuilder, which
 * is sent as the result.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.formbuilder.FormBuilder;

public class GetRealLoadMethod extends AbstractMambaAPIMethod {

    /**
     * This action string differs from GetRealPostMethod's only in its get/post segment, though
     * both call the same GetReal endpoint.
     */
    public final static String ACTION = "api.method.getreal.get.action";

    public GetRealLoadMethod() {
        super(HttpMethod.GET, "GetReal");
    }

    @Override
    protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
        FormBuilder formBuilder = new FormBuilder();
        formBuilder.extract(response);
        sendResult(ctx, formBuilder);
    }
}
