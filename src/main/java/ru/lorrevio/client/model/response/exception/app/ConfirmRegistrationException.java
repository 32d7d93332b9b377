/*
 * An API error that handles itself by swapping the current screen for the registration
 * confirmation screen.
 */
package ru.lorrevio.client.model.response.exception.app;

import android.app.Activity;
import android.content.Intent;

import ru.lorrevio.client.model.response.exception.AbstractMambaAPIException;
import ru.lorrevio.client.ui.activity.RegistrationConfirmActivity;

public class ConfirmRegistrationException extends AbstractMambaAPIException {
    private static final long serialVersionUID = -5209461128741370652L;

    /**
     * The registration is not confirmed yet: the confirmation form replaces the current screen.
     */
    @Override
    public boolean handleException(Activity activity) {
        // Calling finish takes the failing screen off the back stack, so Back does not return to
        // it. Returning true tells the caller not to handle the error again.
        activity.startActivity(new Intent(activity, RegistrationConfirmActivity.class));
        activity.finish();
        return true;
    }
}
