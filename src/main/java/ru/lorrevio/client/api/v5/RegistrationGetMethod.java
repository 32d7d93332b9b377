/*
 * Fetches the registration form with a GET on "registration" and parses the whole JSON reply into
 * a FormBuilder, which is passed on through sendResult. RegistrationPostMethod posts to the same
 * path.
 */
package ru.lorrevio.client.api.v5;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.formbuilder.FormBuilder;

public class RegistrationGetMethod extends AbstractMambaAPIMethod{

    public static final String ACTION = "api.v5.registration.get.action";

    public RegistrationGetMethod() {
        super(HttpMethod.GET, "registration");
    }

    /**
     * A JSONException raised inside extract propagates before sendResult, so no partly filled form
     * is sent.
     */
    @Override
    protected void processApiResponse(Context context, JSONObject jsonResponse) throws JSONException {

        FormBuilder formBuilder = new FormBuilder();
        formBuilder.extract(jsonResponse);

        sendResult(context, formBuilder);
    }

    @Override
    protected boolean useV5API() {
        return true;
    }
}
