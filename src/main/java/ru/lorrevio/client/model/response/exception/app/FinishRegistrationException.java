/*
 * Handles the error by opening RegistrationActivity for a result and finishing the current
 * activity, and marks the intent when the failed action was the OAuth auth post.
 */
package ru.lorrevio.client.model.response.exception.app;

import android.app.Activity;
import android.content.Intent;

import ru.lorrevio.client.model.response.exception.AbstractMambaAPIException;
import ru.lorrevio.client.ui.activity.RegistrationActivity;

public class FinishRegistrationException extends AbstractMambaAPIException {
    private static final long serialVersionUID = 4674950570112279672L;

    @Override
    public boolean handleException(Activity activity) {
        Intent intent = new Intent(activity, RegistrationActivity.class);

        // getAction() must be non-null here, or equals throws.
        if (getAction().equals("api.method.oauth.auth.post.action")) {
            intent.putExtra("contant_oauth", true);
        }

        activity.startActivityForResult(intent, 1015);
        activity.finish();
        return true;
    }
}
