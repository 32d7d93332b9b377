/*
 * Turns an API error name into a fresh exception object. The static map is filled once when the
 * class loads and links each known name to an exception class. getException looks the name up and
 * creates a new instance by reflection, so callers always get a new object rather than a shared
 * one. Names not in the map and classes that cannot be instantiated both fall back to
 * CommonApiException, so the result is never null.
 */
package ru.lorrevio.client.model.response.exception;

import java.util.HashMap;
import java.util.Map;

import ru.lorrevio.client.model.response.exception.app.ConfirmRegistrationException;
import ru.lorrevio.client.model.response.exception.app.NotRealRejectException;
import ru.lorrevio.client.model.response.exception.app.UserBlockedException;
import ru.lorrevio.client.model.response.exception.app.UserBlockedOtherException;
import ru.lorrevio.client.model.response.exception.app.UserDeletedException;
import ru.lorrevio.client.util.LogHelper;

public class ApiExceptionFactory {
    private final static String LOG_TAG = ApiExceptionFactory.class.getSimpleName();
    /**
     * Many names share CommonApiException; only the five names at the end of the map get their own
     * subclass.
     */
    private final static Map<String, Class<? extends AbstractMambaAPIException>> apiExceptions;

    static {
        apiExceptions = new HashMap<String, Class<? extends AbstractMambaAPIException>>() {{
            put("CreateContactLimit", CommonApiException.class);
            put("RegistrationNotAllowed", CommonApiException.class);
            put("ChangeEmailActivity", CommonApiException.class);
            put("ChangePasswordActivity", CommonApiException.class);
            put("Https", CommonApiException.class);
            put("FailedStartSession", CommonApiException.class);
            put("UserNotFound", CommonApiException.class);
            put("DoubleLogin", CommonApiException.class);
            put("ConfirmDelete", CommonApiException.class);
            put("UncheckedEmail", CommonApiException.class);
            put("VipOnly", CommonApiException.class);
            put("AuthIpBlocked", CommonApiException.class);
            put("UserCoordsSaveFailed", CommonApiException.class);
            put("UserCoordsNoRes", CommonApiException.class);
            put("AWarn", CommonApiException.class);
            put("PhotoNotFound", CommonApiException.class);
            put("MaxViewLimit", CommonApiException.class);
            put("TotalMaxViewLimit", CommonApiException.class);
            put("TotalCreateContactLimit", CommonApiException.class);

            put("ConfirmRegistration", ConfirmRegistrationException.class);
            put("UserBlocked", UserBlockedException.class);
            put("UserBlockedOther", UserBlockedOtherException.class);
            put("NotRealReject", NotRealRejectException.class);
            put("UserDeleted", UserDeletedException.class);
        }};
    }

    /**
     * Example: "UserBlocked" yields a new UserBlockedException, while an unlisted name such as
     * "Foo", or null, yields a new CommonApiException.
     */
    public static AbstractMambaAPIException getException(String name) {
        Class<? extends AbstractMambaAPIException> clazz = apiExceptions.get(name);
        AbstractMambaAPIException exception;

        if (clazz == null) {
            exception = new CommonApiException();
        } else {
            try {
                // Each mapped class needs an accessible no-argument constructor; otherwise the
                // catch below logs the failure and falls back to CommonApiException.
                exception = clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                LogHelper.e(LOG_TAG, "getException()", e);
                exception = new CommonApiException();
            }
        }

        return exception;
    }
}
