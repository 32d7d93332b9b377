package ru.lorrevio.client.api.method.registration;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.api.method.SettingsPostMethod;
import ru.lorrevio.client.model.response.FormBuilderResponse;

public class RegistrationConfirmPostMethod extends AbstractMambaAPIMethod {

    public final static String ACTION = "api.method.registration.confirm.post.action";

    public RegistrationConfirmPostMethod() {
        super(HttpMethod.POST_JSON, "RegistrationConfirm");
    }

    @Override
    protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
        FormBuilderResponse formBuilderResponse = new FormBuilderResponse();
        formBuilderResponse.extract(response);

        // A reply with another form sends just that form, to be filled in again.
        if (formBuilderResponse.form != null) {
            sendResult(ctx, formBuilderResponse.form);
            return;
        }

        // The confirmation is done. RegistrationConfirmActivity reads the message under the
        // settings-list key, so the reply carries it there, next to the response under the own
        // key. The data flag is set as sendResult sets it.
        Intent result = new Intent(ACTION);
        result.putExtra(ACTION, formBuilderResponse);
        result.putExtra(SettingsPostMethod.ACTION, formBuilderResponse.message);
        result.putExtra("EXTRA_IS_DATA_RESPONSE", true);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(result);
    }
}
