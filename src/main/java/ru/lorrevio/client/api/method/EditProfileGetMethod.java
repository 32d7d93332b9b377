package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.formbuilder.FormBuilder;

public class EditProfileGetMethod extends AbstractMambaAPIMethod {

    public final static String ACTION = "api.method.profile.edit.get.action";

    public EditProfileGetMethod() {
        // Shares the "EditProfile" endpoint with EditProfilePostMethod; this GET variant parses the
        // reply into the profile form.
        super(HttpMethod.GET, "EditProfile");
    }

    @Override
    protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
        FormBuilder formBuilder = new FormBuilder();
        formBuilder.extract(response);
        sendResult(ctx, formBuilder);
    }
}
