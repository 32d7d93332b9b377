package ru.lorrevio.client.model.response.exception.app;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import ru.lorrevio.client.model.response.exception.AbstractMambaAPIException;

public class UserBlockedOtherException extends AbstractMambaAPIException {
    private static final long serialVersionUID = -7463092418395503258L;

    /**
     * The other user's profile is blocked. The server's message is shown and the current screen
     * stays; without a message the screen handles the error itself.
     */
    @Override
    public boolean handleException(Activity activity) {
        if (TextUtils.isEmpty(getError())) {
            return false;
        }
        Toast.makeText(activity, getError(), Toast.LENGTH_LONG).show();
        return true;
    }
}
