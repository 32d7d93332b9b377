/*
 * Reacts to an invalid secret by sending the user through LoginUtils.doManualLogin from the given
 * activity, then returns true to report the exception as handled.
 */
package ru.lorrevio.client.model.response.exception.app;

import android.app.Activity;

import ru.lorrevio.client.model.response.exception.AbstractMambaAPIException;
import ru.lorrevio.client.util.LoginUtils;

public class InvalidSecretException extends AbstractMambaAPIException {
    private static final long serialVersionUID = 202604575682432080L;

    @Override
    public boolean handleException(Activity activity) {
        LoginUtils.doManualLogin(activity);
        return true;
    }
}
