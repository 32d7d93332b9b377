package ru.lorrevio.client.model.response.exception.app;

import android.app.Activity;
import android.content.Intent;

import ru.lorrevio.client.model.response.exception.AbstractMambaAPIException;
import ru.lorrevio.client.ui.activity.UserBlockedActivity;

public class UserBlockedException extends AbstractMambaAPIException {
    private static final long serialVersionUID = 3377465021942803411L;

    /**
     * The user's profile is blocked: only the blocked-user screen is left, as the root of a new
     * task, so Back cannot return to the app's other screens.
     */
    @Override
    public boolean handleException(Activity activity) {
        Intent intent = new Intent(activity, UserBlockedActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        return true;
    }
}
