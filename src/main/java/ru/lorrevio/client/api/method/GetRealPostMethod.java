/*
 * Submits GetReal as a JSON POST and wraps the reply in a FormBuilderResponse that always carries
 * the message text and also carries a parsed FormBuilder when the reply includes one.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.formbuilder.FormBuilder;
import ru.lorrevio.client.model.response.FormBuilderResponse;

public class GetRealPostMethod extends AbstractMambaAPIMethod {

    public final static String ACTION = "api.method.getreal.post.action";

    public GetRealPostMethod() {
        super(HttpMethod.POST_JSON, "GetReal");
    }

    @Override
    protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
        FormBuilderResponse formBuilderResponse = new FormBuilderResponse();
        // optString gives an empty string when message is missing, so this step never throws.
        formBuilderResponse.message = response.optString("message");

        // Only a reply with a formBuilder key gets a form; otherwise form keeps its default value.
        // The whole response, not the nested object, is passed to extract.
        if (response.has("formBuilder")) {
            FormBuilder formBuilder = new FormBuilder();
            formBuilder.extract(response);
            formBuilderResponse.form = formBuilder;
        }

        sendResult(ctx, formBuilderResponse);
    }
}
