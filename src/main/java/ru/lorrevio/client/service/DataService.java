package ru.lorrevio.client.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.api.ApiMethodFactory;
import ru.lorrevio.client.model.response.exception.AbstractMambaAPIException;
import ru.lorrevio.client.model.response.exception.NetworkException;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.MambaUtils;

/**
 * Сервис запросов к api. The intent action names the api method (see ApiMethodFactory), optionally
 * with a ":suffix" (MambaUtils.appendActionSuffix) that ties the response to one screen. Parameters
 * come in the "bundle_get" and "bundle_post" bundles; "is_secure" (true by default) asks for
 * https. Requests run one at a time on the service's worker thread, and every outcome comes back
 * as a local broadcast with the full intent action, sent by the method itself.
 */
public class DataService extends IntentService {

    private static final String TAG = DataService.class.getSimpleName();

    public DataService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            LogHelper.e(TAG, "onHandleIntent(): no action");
            return;
        }
        final String action = intent.getAction();
        final String methodKey = MambaUtils.extractApiMethodKey(action);

        // An action without a method is a programming error: it is logged and nothing is sent.
        if (!ApiMethodFactory.hasMethod(methodKey)) {
            LogHelper.e(TAG, "onHandleIntent(): unknown action " + action);
            return;
        }

        // Without a connection the request is not made. The failure goes to the caller under the
        // request action, and to every registered fragment under the network-exception action.
        if (!MambaUtils.isOnline(this)) {
            LogHelper.d(TAG, "onHandleIntent(): offline, " + action + " is not sent");
            sendNetworkException(action, action);
            sendNetworkException(AbstractMambaAPIMethod.BLOCKING_EXCEPTION, action);
            return;
        }

        final AbstractMambaAPIMethod method = ApiMethodFactory.getMethodByAction(methodKey);
        if (method == null) {
            LogHelper.e(TAG, "onHandleIntent(): cannot create method for " + action);
            return;
        }

        final Bundle getParams = intent.getBundleExtra(AbstractMambaAPIMethod.BUNDLE_GET);
        final Bundle postParams = intent.getBundleExtra(AbstractMambaAPIMethod.BUNDLE_POST);
        final boolean isSecure = intent.getBooleanExtra(AbstractMambaAPIMethod.IS_SECURE, true);

        LogHelper.d(TAG, "onHandleIntent(): " + action);
        method.execute(this, action, isSecure, getParams, postParams);
    }

    private void sendNetworkException(String broadcastAction, String requestAction) {
        final AbstractMambaAPIException exception = new NetworkException();
        exception.setAction(requestAction);
        final Intent networkIntent = new Intent(broadcastAction);
        networkIntent.putExtra(AbstractMambaAPIMethod.BLOCKING_EXCEPTION, exception);
        LocalBroadcastManager.getInstance(this).sendBroadcast(networkIntent);
    }
}
