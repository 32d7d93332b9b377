package ru.lorrevio.client.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.api.ApiErrorCode;
import ru.lorrevio.client.model.response.TipsMessage;
import ru.lorrevio.client.model.response.exception.AbstractMambaAPIException;
import ru.lorrevio.client.util.LogHelper;

/**
 * Разбирает локальные броадкасты api (see AbstractMambaAPIMethod) and calls the matching
 * callback. Every broadcast has the action of the call; what it carries tells the outcome:
 * <ul>
 * <li>"EXTRA_IS_DATA_RESPONSE" - data, the result is the extra named after the action;</li>
 * <li>{@link AbstractMambaAPIMethod#TIPS} - notice, the data response follows separately;</li>
 * <li>{@link AbstractMambaAPIMethod#API_EXCEPTION} - a known api error;</li>
 * <li>{@link AbstractMambaAPIMethod#BLOCKING_EXCEPTION} - network or unknown error;</li>
 * <li>{@link AbstractMambaAPIMethod#INTERNAL_ERROR} - "errors.internal" with
 * {@link AbstractMambaAPIMethod#ERROR_CODE_EXTRA};</li>
 * <li>{@link AbstractMambaAPIMethod#FORM_ERROR} - form errors, given to onResponseReceive.</li>
 * </ul>
 * Progress is hidden on every error outcome; data responses leave it to the screen.
 */
public abstract class AbstractMambaAPIReceiver extends BroadcastReceiver {

    private static final String TAG = AbstractMambaAPIReceiver.class.getSimpleName();

    /**
     * The screen's activity. Api exceptions get it first, so they can act on the screen by
     * themselves (open another screen, log in again).
     */
    private final Context context;

    public AbstractMambaAPIReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        final String action = intent.getAction();
        LogHelper.d(TAG, "onReceive(): " + action);

        if (intent.getBooleanExtra("EXTRA_IS_DATA_RESPONSE", false)) {
            onResponseReceive(intent);
        } else if (intent.hasExtra(AbstractMambaAPIMethod.TIPS)) {
            onTipsMessagesReceive((TipsMessage) intent.getParcelableExtra(AbstractMambaAPIMethod.TIPS));
        } else if (intent.hasExtra(AbstractMambaAPIMethod.API_EXCEPTION)) {
            hideProgress();
            final AbstractMambaAPIException e = (AbstractMambaAPIException) intent
                    .getSerializableExtra(AbstractMambaAPIMethod.API_EXCEPTION);
            // An exception that handled itself is not passed on to the screen.
            if (e != null && context instanceof Activity && e.handleException((Activity) context)) {
                return;
            }
            onApiExceptionReceive(e);
        } else if (intent.hasExtra(AbstractMambaAPIMethod.BLOCKING_EXCEPTION)) {
            hideProgress();
            onBlockingExceptionReceive((AbstractMambaAPIException) intent
                    .getSerializableExtra(AbstractMambaAPIMethod.BLOCKING_EXCEPTION));
        } else if (intent.hasExtra(AbstractMambaAPIMethod.INTERNAL_ERROR)) {
            hideProgress();
            onInternalErrorReceive(action,
                    intent.getIntExtra(AbstractMambaAPIMethod.ERROR_CODE_EXTRA, ApiErrorCode.NONE.getCode()),
                    intent.getStringExtra(AbstractMambaAPIMethod.INTERNAL_ERROR));
        } else if (intent.hasExtra(AbstractMambaAPIMethod.FORM_ERROR)) {
            hideProgress();
            onResponseReceive(intent);
        } else if (NetworkChangeReceiver.ACTION.equals(action)) {
            // Requests cannot finish without a connection, so their progress is dropped. The
            // screen shows the connection state by itself.
            if (!intent.getBooleanExtra(NetworkChangeReceiver.IS_CONNECT, true)) {
                hideProgress();
            }
        } else {
            onResponseReceive(intent);
        }
    }

    protected abstract void onApiExceptionReceive(AbstractMambaAPIException e);

    protected abstract void onBlockingExceptionReceive(AbstractMambaAPIException e);

    /**
     * @param action       action of the call
     * @param errorCode    "errorCode" of the reply, ApiErrorCode.NONE when it had none
     * @param errorMessage text of "errors.internal"
     */
    protected abstract void onInternalErrorReceive(String action, int errorCode, String errorMessage);

    protected abstract void onTipsMessagesReceive(TipsMessage tipsMessage);

    protected abstract void onResponseReceive(Intent intent);

    protected abstract void hideProgress();
}
