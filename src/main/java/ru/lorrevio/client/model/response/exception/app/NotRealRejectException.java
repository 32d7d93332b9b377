package ru.lorrevio.client.model.response.exception.app;

import android.app.Activity;
import android.content.Intent;

import ru.lorrevio.client.model.response.exception.AbstractMambaAPIException;
import ru.lorrevio.client.ui.activity.GetRealActivity;

public class NotRealRejectException extends AbstractMambaAPIException {
    private static final long serialVersionUID = 1864425097315146309L;

    /**
     * The action is refused to a profile that is not confirmed as real: the real-profile check
     * opens, unless it is the current screen. Its result comes back with request code 1009.
     */
    @Override
    public boolean handleException(Activity activity) {
        if (activity instanceof GetRealActivity) {
            return false;
        }
        activity.startActivityForResult(new Intent(activity, GetRealActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 1009);
        return true;
    }
}
