/*
 * Extends the http-request library's request with GET and POST factories, Bundle-to-parameter
 * conversion and HTTPS settings. Bundle values pass through toMap into the library's query-string
 * append and form encoding. On an HTTPS connection, setTrustedCertificates installs one socket
 * factory shared by every request, built from the platform's default trust store. setTrustedHosts
 * installs the default hostname verifier. Both return the request for chaining and leave a plain
 * HTTP connection as it is.
 */
package ru.lorrevio.client.api;

import android.content.Context;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Запрос к api поверх библиотеки http-request: добавляет параметры из Bundle и доверенные
 * сертификаты сервера api.
 */
public class HttpRequest extends com.github.kevinsawicki.http.HttpRequest {

    /**
     * Built on the first getTrustedFactory call under the class lock, then reused by every later
     * request in the process.
     */
    private static SSLSocketFactory trustedFactory;

    public HttpRequest(CharSequence url, String method) {
        super(url, method);
    }

    public static HttpRequest get(CharSequence url) {
        return new HttpRequest(url, METHOD_GET);
    }

    public static HttpRequest post(CharSequence url) {
        return new HttpRequest(url, METHOD_POST);
    }

    /**
     * Дописывает к url все значения Bundle как параметры запроса; пустой или null Bundle url не
     * меняет.
     */
    public static String append(CharSequence url, Bundle params) {
        return append(url, toMap(params));
    }

    /**
     * Отправляет значения Bundle как поля формы.
     */
    public HttpRequest form(Bundle params) {
        form(toMap(params));
        return this;
    }

    /**
     * Фабрика сокетов, которая проверяет сертификат сервера api по доверенным сертификатам
     * системы.
     */
    public static synchronized SSLSocketFactory getTrustedFactory(Context ctx) {
        if (trustedFactory == null) {
            try {
                final TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates; the TLS context then takes these trust managers with the default
                // key managers and random source.
                trustManagerFactory.init((KeyStore) null);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, trustManagerFactory.getTrustManagers(), null);
                trustedFactory = context.getSocketFactory();
            } catch (GeneralSecurityException e) {
                // The failure is rethrown as the library's unchecked HttpRequestException;
                // trustedFactory stays null, so the next call builds it again.
                throw new HttpRequestException(new java.io.IOException("Security exception configuring SSL context", e));
            }
        }
        return trustedFactory;
    }

    public HttpRequest setTrustedCertificates(Context ctx) {
        final HttpURLConnection connection = getConnection();
        // Only an HTTPS connection takes the factory; a plain HTTP request passes through
        // unchanged.
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(getTrustedFactory(ctx));
        }
        return this;
    }

    public HttpRequest setTrustedHosts() {
        final HttpURLConnection connection = getConnection();
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        }
        return this;
    }

    private static Map<String, Object> toMap(Bundle params) {
        final Map<String, Object> map = new LinkedHashMap<String, Object>();
        // A null Bundle gives an empty map. The LinkedHashMap keeps the Bundle's key order, so
        // parameters are written in that order.
        if (params != null) {
            for (String key : params.keySet()) {
                map.put(key, params.get(key));
            }
        }
        return map;
    }
}
