/*
 * Builds and runs one HTTP call to the Mamba API and turns its JSON reply into local broadcasts.
 * execute builds the URL from the current server, the controller name, the device language and the
 * query Bundle. It then picks GET or POST with the body kind set by HttpMethod, attaches stored
 * cookies and basic auth, and parses the reply. The reply passes through handleApiException,
 * handleInternalError, handleErrorCode and handleFormErrors in that order, and the first one that
 * broadcasts an error ends the call. Otherwise notices are broadcast and the subclass's
 * processApiResponse receives the JSON; subclasses return data through sendResult, which reuses
 * the action stored by execute.
 */
package ru.lorrevio.client.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.text.MessageFormat;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.retrofit.MambaCookieManager;
import ru.lorrevio.client.model.response.ApiFormErrorsResponse;
import ru.lorrevio.client.model.response.TipsMessage;
import ru.lorrevio.client.model.response.exception.AbstractMambaAPIException;
import ru.lorrevio.client.model.response.exception.ApiExceptionFactory;
import ru.lorrevio.client.model.response.exception.BaseException;
import ru.lorrevio.client.model.response.exception.NetworkException;
import ru.lorrevio.client.util.JsonUtils;
import ru.lorrevio.client.util.LogHelper;

public abstract class AbstractMambaAPIMethod {

    /**
     * Connection timeout handed to connectTimeout for every request; a timeout, like any other
     * exception, ends in the NetworkException broadcast from execute's catch block.
     */
    public static final int CONNECT_TIMEOUT = 15000;

    public static final String SID_COOKIE_NAME = "mmbsid";

    public static final String DATETYPE_PARAM_NAME = "dateType";
    public static final String LANGID_PARAM_NAME = "langId";

    public static final String IS_SECURE = "is_secure";
    public static final String BUNDLE_GET = "bundle_get";
    public static final String BUNDLE_POST = "bundle_post";

    /**
     * Code of API error, sent in the Extras of Intent.
     *
     */
    public static final String ERROR_CODE_EXTRA = "ERROR_CODE_EXTRA";

    /**
     * Extra keys under which broadcasts carry their payload, so a receiver tells the kind of reply
     * by which key is present: INTERNAL_ERROR holds a String, TIPS a TipsMessage, FORM_ERROR an
     * ApiFormErrorsResponse, and API_EXCEPTION or BLOCKING_EXCEPTION an exception object.
     */
    public static final String INTERNAL_ERROR = "api.abstractmambaapimethod.internalerror";
    public static final String API_EXCEPTION = "api.abstractmambaapimethod.apiexception";
    public static final String BLOCKING_EXCEPTION = "api.abstractmambaapimethod.networkexception";
    public static final String TIPS = "api.abstractmambaapimethod.tips";
    public static final String FORM_ERROR = "api.abstractmambaapimethod.formerror";

    //********************************************************************************************

    private final String logTag = getClass().getSimpleName();

    /**
     * Fixed per instance; decides both the HTTP verb and how the request body is built in execute.
     */
    private final HttpMethod httpMethod;
    /**
     * Set by each execute call and used as the Intent action, and as the extra key, for every
     * broadcast, including sendResult calls from subclasses.
     */
    private String action;
    private String controllerName;

    //********************************************************************************************

    public static enum HttpMethod {
        GET,
        POST,
        POST_JSON,
        POST_FILE
    }

    //********************************************************************************************

    public AbstractMambaAPIMethod(HttpMethod method, String controllerName) {
        LogHelper.i(logTag, String.format("Instantiate API name %s with %s method", controllerName, method));
        this.httpMethod = method;
        this.controllerName = controllerName;
    }

    /**
     * Runs synchronously on the calling thread and reports only through local broadcasts carrying
     * the given action, never by return value or thrown exception. The caller's getParams and
     * postParams Bundles can be modified, because reserved entries are removed from them before
     * the rest is sent.
     */
    public final void execute(Context ctx,
                              String action,
                              boolean isSecure,
                              Bundle getParams,
                              Bundle postParams) {
        this.action = action;
        // Works on a local copy, so the ".json" suffix or the format arguments added below never
        // change the stored controllerName between calls.
        String controllerName = new String(this.controllerName);

        String jsonString = null;
        if (httpMethod == HttpMethod.POST_JSON) {
            // Non-v5 JSON endpoints need the suffix: for example "photos" becomes "photos.json",
            // while "photos.json" is left as it is.
            if (!controllerName.contains(".json") && !useV5API()) {
                controllerName = controllerName + ".json";
            }
            // "jsonString" is taken out of the Bundle and sent as the request body
            if (postParams != null) {
                jsonString = postParams.getString("jsonString");
                postParams.remove("jsonString");
            }
        }

        ServerInfo.Server server = ServerInfo.getInstance().getCurrentServer();

        String url = server.getBaseApiUrl(ctx, isSecure, useV5API());
        if (useV5API()) {
            if (getParams != null && getParams.containsKey("EXTRA_URL_GET_PARAMS_ARRAY")) {
                // The controller name is used as a MessageFormat pattern filled from the array,
                // e.g. "users/{0}/photos" with ["42"] gives "users/42/photos". The entry is then
                // removed so it is not appended as a query parameter below.
                controllerName = MessageFormat.format(controllerName, (Object[]) getParams.getStringArray("EXTRA_URL_GET_PARAMS_ARRAY"));
                getParams.remove("EXTRA_URL_GET_PARAMS_ARRAY");
            }
            // v5 puts the controller in the URL path with a trailing slash; the older API passes
            // it as the "area" parameter instead.
            url = url + controllerName + "/";
        } else {
            String area = "area";
            url = HttpRequest.append(url, area, controllerName);
        }

        String langId = "langId";
        // Two-letter language of the device locale, for example "ru" or "en".
        String lang = ctx.getResources().getConfiguration().locale.getLanguage();
        url = HttpRequest.append(url, langId, lang);

        if (useV5API() && httpMethod == HttpMethod.GET) {
            url = HttpRequest.append(url, DATETYPE_PARAM_NAME, "timestamp");
        }

        url = HttpRequest.append(url, getParams);

        if (useV5API() && httpMethod == HttpMethod.POST_JSON) {
            url = HttpRequest.append(url, "reqType", "json");
        }

        // Encoding runs only after every parameter has been appended, so the whole URL is encoded
        // in one pass.
        url = HttpRequest.encode(url);

        HttpRequest httpRequest;
        if (httpMethod == HttpMethod.GET) {
            httpRequest = HttpRequest.get(url);
        } else {
            httpRequest = HttpRequest.post(url);
        }

        // Certificate and host trust are set only when the caller asks for a secure call and the
        // current server also uses HTTPS.
        if (isSecure) {
            if (server.isHttps()) {
                httpRequest.setTrustedCertificates(ctx);
                httpRequest.setTrustedHosts();
            }
        }

        httpRequest.acceptJson();
        httpRequest.acceptGzipEncoding();
        httpRequest.uncompress(true);

        httpRequest.basic(server.getLogin(), server.getPassword());

        httpRequest.connectTimeout(CONNECT_TIMEOUT);

        LogHelper.d(logTag,
                String.format("Request: %s %s", httpMethod.name(), httpRequest.url().toString()));

        try {
            String response;
            JSONObject json;

            // Installs the app's cookie manager as the process-wide default the first time
            // through; the cast below expects the default to be a CookieManager.
            if (CookieHandler.getDefault() == null) {
                CookieHandler.setDefault(MambaCookieManager.getInstance());
            }
            final CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();
            CookieStore cookieJar = cookieManager.getCookieStore();

            StringBuilder cookiesString = new StringBuilder();
            // Cookies are sent by hand as a single header; two cookies a=1 and b=2 give
            // "a=1;b=2;".
            for (HttpCookie cookie : cookieJar.getCookies()) {
                cookiesString.append(cookie.getName()).append("=").append(cookie.getValue()).append(";");
            }
            httpRequest.header("Cookie", cookiesString.toString());

            if (httpMethod == HttpMethod.POST) {
                if (useV5API()) {
                    httpRequest.send(JsonUtils.getJsonPostParam(ctx, postParams).toString());
                } else {
                    httpRequest.form(postParams);
                }
                LogHelper.d(logTag, postParams.toString());
            } else if (httpMethod == HttpMethod.POST_JSON) {
                // For v5 the common fields from JsonUtils are added to the JSON before sending;
                // without a jsonString an empty body is sent.
                if (useV5API() && jsonString != null) {
                    JSONObject jsonParams = new JSONObject(jsonString);
                    JsonUtils.addJsonParamCommonFields(ctx, jsonParams);
                    httpRequest.send(jsonParams.toString());
                } else {
                    httpRequest.send(jsonString == null ? "" : jsonString);
                }
                LogHelper.d(logTag, !TextUtils.isEmpty(jsonString) ? jsonString : "empty json");
            } else if (httpMethod == HttpMethod.POST_FILE) {
                // Sends a "body" part with the value "photo", then the file as a JPEG part named
                // "file" under the file's own name.
                String filePath = postParams.getString("EXTRA_FILE_PATH");
                httpRequest.part("body", "photo");
                File f = new File(filePath);
                httpRequest.part("file", f.getName(), "image/jpeg", f);
                LogHelper.d(logTag, filePath);
            }

            // A 200 reply is parsed as JSON and passed through mockResponse. A 404 is replaced by
            // mockResponse(null) only when the subclass opts in, so such a subclass must build a
            // non-null object from null. Any other status becomes an IOException, handled below.
            if (httpRequest.ok()) {
                response = httpRequest.body();
                json = mockResponse(new JSONObject(response));
            } else if (httpRequest.notFound() && this.shouldMockNotFound()) {
                json = this.mockResponse(null);
                response = json.toString();
                LogHelper.d(logTag, "mocked \"not found\" response");
            } else {
                throw new IOException("http request returned " + httpRequest.code());
            }

            LogHelper.d(logTag, "Response: " + response);

            // Order matters: an "errors" object with an "internal" entry is taken as an internal
            // error before the same key can be read as form errors, and only the first handler
            // returning true broadcasts. A notice does not stop processing, so processApiResponse
            // still runs after it.
            String responseAction = action;

            //if "exception" is in response
            if (handleApiException(ctx, json, responseAction)) return;

            //if "errors.internal" is in response
            if (handleInternalError(ctx, json, responseAction)) return;

            //if "errorCode" is in response and this error is of blocking type
            if (handleErrorCode(ctx, json, responseAction)) return;

            //if form errors are in response
            if (handleFormErrors(ctx, json, responseAction)) return;

            //if "notice" (friendly tips) is in response
            if (handleNotice(ctx, json, responseAction, controllerName)) {
                LogHelper.d(logTag, "Tips presented at response and passed to owner activity");
            }

            processApiResponse(ctx, json);

        } catch (Exception e) {
            // Every failure, whether from the network, from parsing or from processApiResponse
            // itself, is reported the same way: a NetworkException under BLOCKING_EXCEPTION.
            LogHelper.e(logTag, "httpRequest.ok()\n" + e);
            Intent network = new Intent(action);
            AbstractMambaAPIException networkException = new NetworkException();
            networkException.setAction(action);
            network.putExtra(BLOCKING_EXCEPTION, networkException);
            broadcast(ctx, network);
        } finally {
            // Runs on both success and failure, so the connection is always released.
            httpRequest.disconnect();
        }
    }

    /**
     * Subclass hook; returning true turns a 404 reply into mockResponse(null) instead of an error.
     */
    protected boolean shouldMockNotFound() {
        return false;
    }

    /**
     * Subclass hook to replace or edit the parsed reply before any handler sees it; the default
     * returns it unchanged.
     */
    protected JSONObject mockResponse(JSONObject originalJson) throws JSONException {
        return originalJson;
    }

    /**
     * Selects the v5 URL layout and JSON bodies; false keeps the older area-parameter layout and
     * form bodies.
     */
    protected boolean useV5API() {
        return false;
    }

    /**
     * Called only when no error handler claimed the reply; a JSONException thrown here ends in the
     * NetworkException broadcast.
     */
    protected abstract void processApiResponse(Context ctx, JSONObject json) throws JSONException;

    /**
     * Send prepared Intent with provided Parcelable and control flags
     * @param ctx
     * @param result
     */
    public void sendResult(Context ctx,
                           Parcelable result) {
        // The result is stored under the action string itself, so receivers read it back with the
        // same action they registered for.
        Intent responseAction = new Intent(action);
        responseAction.putExtra(action, result);
        sendDataResponse(ctx, responseAction);
    }

    /**
     * Send prepared Intent with provided Parcelable array and control flags
     * @param ctx
     * @param result
     */
    public void sendResult(Context ctx,
                           Parcelable[] result) {
        Intent responseAction = new Intent(action);
        responseAction.putExtra(action, result);
        sendDataResponse(ctx, responseAction);
    }

    /**
     * Sending result as a String object
     * @param ctx
     * @param result
     */
    public void sendResult(Context ctx, String result) {
        Intent responseAction = new Intent(action);
        responseAction.putExtra(action, result);
        sendDataResponse(ctx, responseAction);
    }

    /**
     * Marks the Intent as a data response and broadcasts it
     * @param ctx
     * @param intent
     */
    private void sendDataResponse(Context ctx, Intent intent) {
        // The flag lets receivers tell data replies apart from error broadcasts sent with the same
        // action.
        intent.putExtra("EXTRA_IS_DATA_RESPONSE", true);
        broadcast(ctx, intent);
    }

    private void broadcast(Context ctx, Intent intent) {
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    /**
     * Known exception types from ApiExceptionFactory go out under API_EXCEPTION. An unknown type
     * becomes a BaseException under BLOCKING_EXCEPTION, and so does a missing "type" or "message".
     * Returns true whenever "exception" is present, even if parsing it failed.
     */
    private boolean handleApiException(Context ctx, JSONObject json, String responseAction) {
        if (json.has("exception")) {
            try {
                JSONObject ex = json.getJSONObject("exception");
                String exceptionType = ex.getString("type");

                Intent apiException = new Intent(responseAction);
                String extraTag = BLOCKING_EXCEPTION;
                AbstractMambaAPIException exception = ApiExceptionFactory
                        .getException(exceptionType);
                if (exception != null) {
                    extraTag = API_EXCEPTION;
                } else {
                    exception = new BaseException();
                }
                exception.setError(ex.getString("message"));
                exception.setAction(responseAction);
                apiException.putExtra(extraTag, exception);
                broadcast(ctx, apiException);
            } catch (JSONException je) {
                LogHelper.e(logTag, je.getMessage());
                Intent errorResponse = new Intent(responseAction);
                AbstractMambaAPIException exception = new BaseException();
                exception.setAction(responseAction);
                errorResponse.putExtra(BLOCKING_EXCEPTION, exception);
                broadcast(ctx, errorResponse);
            }
            return true;
        }
        return false;
    }

    private boolean handleErrorCode(Context context, JSONObject json, String action) {
        final String EXTRA_NAME_CODE = "errorCode";
        // An absent errorCode reads as NONE's -1. getError maps unlisted codes to UNKNOWN, so -1,
        // 4 (ANKETA_IS_BLOCKED) or 555 are non-blocking and return false. Code 47, by contrast,
        // yields a FinishRegistrationException under API_EXCEPTION carrying "errorMessage", which
        // is empty if that field is absent.
        final int CODE_NOT_FOUND = ApiErrorCode.NONE.getCode();
        int code = json.optInt(EXTRA_NAME_CODE, CODE_NOT_FOUND);

        Intent serviceResponse = new Intent(action);

        String extraTag;
        AbstractMambaAPIException exception;
        ApiErrorCode error = ApiErrorCode.getError(code);
        if (error != null) {
            if (!error.isBlocking()) {
                return false;
            }
            exception = error.getException();
            if (exception == null) {
                extraTag = BLOCKING_EXCEPTION;
                exception = new BaseException();
            } else {
                extraTag = API_EXCEPTION;
                exception.setError(json.optString("errorMessage"));
            }
        } else {
            extraTag = BLOCKING_EXCEPTION;
            exception = new BaseException();
        }
        exception.setAction(action);
        serviceResponse.putExtra(extraTag, exception);
        broadcast(context, serviceResponse);
        return true;
    }

    /**
     * Broadcasts the notice as a TipsMessage tagged with the controller name; a JSONException
     * during extraction is swallowed and the method returns false.
     */
    private boolean handleNotice(Context ctx, JSONObject json, String responseAction, String controllerName) {
        if (json.has("notice")) {
            try {
                JSONObject notice = (JSONObject) json.get("notice");
                TipsMessage error = new TipsMessage(controllerName);
                error.extract(notice);

                Intent apiException = new Intent(responseAction);
                apiException.putExtra(TIPS, error);
                broadcast(ctx, apiException);
                return true;
            } catch (JSONException je) {}
        }
        return false;
    }

    /**
     * Claims only an "errors" object that has an "internal" entry, sending its text plus
     * "errorCode", which defaults to -1. A non-object "errors" or a non-numeric errorCode sends a
     * BaseException instead and still returns true, so form-error handling is skipped.
     */
    private boolean handleInternalError(Context ctx, JSONObject json, String responseAction) {
        if (json.has("errors")) {
            try {
                JSONObject errors = json.getJSONObject("errors");
                if (errors.has("internal")) {
                    String error = errors.optString("internal");
                    int errorCode = ApiErrorCode.NONE.getCode();

                    if (json.has("errorCode")) {
                        errorCode = json.getInt("errorCode");
                    }

                    Intent apiException = new Intent(responseAction);
                    apiException.putExtra(INTERNAL_ERROR, error);
                    apiException.putExtra(ERROR_CODE_EXTRA, errorCode);
                    broadcast(ctx, apiException);
                    return true;
                }
            } catch (JSONException je) {
                LogHelper.e(logTag, je.getMessage());
                Intent errorResponse = new Intent(responseAction);
                AbstractMambaAPIException exception = new BaseException();
                exception.setAction(responseAction);
                errorResponse.putExtra(BLOCKING_EXCEPTION, exception);
                broadcast(ctx, errorResponse);
                return true;
            }
        }
        return false;
    }

    /**
     * Reached only when "errors" had no "internal" entry; copies each key and its message into the
     * form-error map, so {"login":"taken"} becomes errors["login"] = "taken".
     */
    private boolean handleFormErrors(Context ctx, JSONObject json, String responseAction) {
        if (json.has("errors")) {
            try {
                ApiFormErrorsResponse error = new ApiFormErrorsResponse();
                JSONObject errors = json.getJSONObject("errors");
                Iterator<String> iter = errors.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String message = errors.getString(key);
                    error.errors.put(key, message);
                }
                Intent apiException = new Intent(responseAction);
                apiException.putExtra(FORM_ERROR, error);
                broadcast(ctx, apiException);
                return true;
            } catch (JSONException je) {
                LogHelper.e(logTag, je.getMessage());
                Intent errorResponse = new Intent(responseAction);
                AbstractMambaAPIException exception = new BaseException();
                exception.setAction(responseAction);
                errorResponse.putExtra(BLOCKING_EXCEPTION, exception);
                broadcast(ctx, errorResponse);
                return true;
            }
        }
        return false;
    }
}
