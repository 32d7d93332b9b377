/*
 * Adds to each request it intercepts a Cookie header built from the shared MambaCookieManager
 * store. It also adds langId, from the current locale's language, and dateType=timestamp as query
 * values.
 */
package ru.lorrevio.client.api.retrofit;

import java.net.HttpCookie;

import retrofit.RequestInterceptor;

import ru.lorrevio.client.MambaApplication;

/**
 * Перехватчик запросов к серверу
 */
public class MambaRequestInterceptor implements RequestInterceptor {

    @Override
    public void intercept(RequestFacade requestFacade) {
        MambaCookieManager cookieManager = MambaCookieManager.getInstance();
        StringBuilder cookies = new StringBuilder();

        for (HttpCookie cookie : cookieManager.getCookieStore().getCookies()) {
            // Each cookie becomes name=value followed by a semicolon, so cookies a=1 and b=2 give
            // a=1;b=2; and an empty store gives an empty header.
            cookies.append(cookie.getName())
                    .append("=")
                    .append(cookie.getValue())
                    .append(";");
        }

        requestFacade.addHeader("Cookie", cookies.toString());

        requestFacade.addQueryParam("langId", MambaApplication.getContext().getResources().getConfiguration().locale.getLanguage());
        requestFacade.addQueryParam("dateType", "timestamp");
    }
}
