package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.FormBuilderResponse;

public class EditProfilePostMethod extends AbstractMambaAPIMethod {

    public final static String ACTION = "api.method.profile.edit.post.action";

    public EditProfilePostMethod() {
        super(HttpMethod.POST_JSON, "EditProfile");
    }

    @Override
    protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
        // form stays null when the reply has no "formBuilder": the receiver then shows the message
        // and ends editing.
        FormBuilderResponse formBuilderResponse = new FormBuilderResponse();
        formBuilderResponse.extract(response);
        sendResult(ctx, formBuilderResponse);
    }
}
