/*
 * Loads the registration confirmation form with a GET and hands it to sendResult as a FormBuilder.
 */
package ru.lorrevio.client.api.method.registration;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.formbuilder.FormBuilder;

public class RegistrationConfirmGetMethod extends AbstractMambaAPIMethod {

    public final static String ACTION = "api.method.registration.confirm.get.action";

    public RegistrationConfirmGetMethod() {
        // Shares the "RegistrationConfirm" endpoint with RegistrationConfirmPostMethod; this GET
        // variant parses the reply into the confirmation form.
        super(HttpMethod.GET, "RegistrationConfirm");
    }

    @Override
    protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
        // The whole reply is parsed as the form. A JSONException from extract leaves this method
        // before sendResult, so nothing is sent for a malformed reply.
        FormBuilder formBuilder = new FormBuilder();
        formBuilder.extract(response);
        sendResult(ctx, formBuilder);
    }
}
