/*
 * An API error that handles itself by opening the profile restore screen and closing the current
 * one.
 */
package ru.lorrevio.client.model.response.exception.app;

import android.app.Activity;
import android.content.Intent;

import ru.lorrevio.client.model.response.exception.AbstractMambaAPIException;
import ru.lorrevio.client.ui.activity.RestoreProfileActivity;

public class UserDeletedException extends AbstractMambaAPIException {
    private static final long serialVersionUID = -1528094837216650741L;

    /**
     * The user's profile is deleted: the restore screen replaces the current one.
     */
    @Override
    public boolean handleException(Activity activity) {
        // Finishing the current activity keeps Back from returning to it. The true result stops
        // the screen from handling the error on its own.
        activity.startActivity(new Intent(activity, RestoreProfileActivity.class));
        activity.finish();
        return true;
    }
}
