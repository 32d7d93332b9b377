/*
 * Submits registration data as a JSON POST to "registration". The reply's secret is first stored
 * through LoginUtils, then the same reply is parsed into a FormBuilderResponse and passed on
 * through sendResult.
 */
package ru.lorrevio.client.api.v5;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.FormBuilderResponse;
import ru.lorrevio.client.util.LoginUtils;

public class RegistrationPostMethod extends AbstractMambaAPIMethod{

    public static final String ACTION = "api.v5.registration.post.action";

    public RegistrationPostMethod() {
        super(HttpMethod.POST_JSON, "registration");
    }

    /**
     * Saving the secret comes first, so it stays stored even if extract then throws and no
     * response object is sent.
     */
    @Override
    protected void processApiResponse(Context context, JSONObject jsonResponse) throws JSONException {
        LoginUtils.saveSecretFromResponse(jsonResponse);

        FormBuilderResponse response = new FormBuilderResponse();
        response.extract(jsonResponse);

        sendResult(context, response);
    }

    @Override
    protected boolean useV5API() {
        return true;
    }
}
