/*
 * Base Retrofit callback that switches a ViewError back to its data view when a call ends. On
 * failure it also shows the retry view if the device is online. Both paths do nothing once cancel
 * has set the flag, so subclasses that call super stop touching the view after cancellation.
 */
package ru.lorrevio.client.api.retrofit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.api.ApiErrorCode;
import ru.lorrevio.client.model.response.MambaResponseApi5;
import ru.lorrevio.client.ui.ViewError;
import ru.lorrevio.client.util.MambaUtils;

/**
 * Базовый колбэк запросов с поддержкой отмены
 */
public abstract class MambaCallback<T> implements Callback<T>, CancelCallback {

    private ViewError viewError;

    public boolean canceled = false;

    public MambaCallback(ViewError viewError) {
        this.viewError = viewError;
    }

    /**
     * Uses a ViewError whose two methods do nothing, so the base handlers have no visible effect.
     */
    public MambaCallback() {
        this(new ViewError() {
            @Override
            public void showViewRetry() {
            }

            @Override
            public void showDateView() {
            }
        });
    }

    @Override
    public void success(T t, Response response) {
        if (!isCanceled()) viewError.showDateView();
    }

    @Override
    public void failure(RetrofitError error) {
        if (!isCanceled()) {
            viewError.showDateView();

            if (MambaUtils.isOnline(MambaApplication.getContext()))
                viewError.showViewRetry();
        }
    }

    public boolean checkErrorCode(MambaResponseApi5 mambaResponse) {
        boolean isSend = false;

        // Any code other than that of ApiErrorCode.NONE counts as an error and yields true.
        if (mambaResponse.errorCode != ApiErrorCode.NONE.getCode()) {
            isSend = true;
        }

        return isSend;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

}
