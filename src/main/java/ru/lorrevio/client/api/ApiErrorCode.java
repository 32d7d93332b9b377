/*
 * Maps the numeric error codes found in API replies to named cases, each with an optional
 * exception class and a blocking flag. getError looks a code up in a map built once from all
 * constants and falls back to UNKNOWN, so it never returns null. Only the blocking cases, which
 * all carry an exception class, are turned into exception objects through getException.
 */
package ru.lorrevio.client.api;

import java.util.HashMap;
import java.util.Map;

import ru.lorrevio.client.model.response.exception.AbstractMambaAPIException;
import ru.lorrevio.client.model.response.exception.CommonApiException;
import ru.lorrevio.client.model.response.exception.app.FinishRegistrationException;
import ru.lorrevio.client.model.response.exception.app.InvalidSecretException;
import ru.lorrevio.client.util.LogHelper;

public enum ApiErrorCode {
    UNKNOWN(
            -10,
            null,
            false),

    NONE(
            -1,
            null,
            false),

    CREDENTIALS(
            0,
            null,
            false),

    NOT_REAL(
            1,
            null,
            false),

    ANKETA_IS_BLOCKED(
            4,
            null,
            false),

    IP_BLOCKED(
            27,
            null,
            false),

    USER_DELETED(
            30,
            null,
            false),

    NOT_AUTHORIZATION(
            31,
            null,
            false),

    USER_BLOCKED(
            32,
            null,
            false),

    FINISH_REGISTRATION(
            47,
            FinishRegistrationException.class,
            true),

    INVALID_SECRET(
            71,
            InvalidSecretException.class,
            true),

    DIVA_NO_MORE_VOTES(
            97,
            CommonApiException.class,
            true),

    DIVA_NO_MORE_PHOTOS_FOR_VOTE(
            102,
            CommonApiException.class,
            true);

    //**********************************************************************************************

    private final static String logTag = ApiErrorCode.class.getSimpleName();

    /**
     * Filled in the static block; each code appears once in the constant list, so no entry
     * overwrites another.
     */
    private final static Map<Integer, ApiErrorCode> errorsByCode;

    static {
        errorsByCode = new HashMap<>(ApiErrorCode.values().length);
        for (ApiErrorCode error : ApiErrorCode.values()) {
            errorsByCode.put(error.getCode(), error);
        }
    }

    //**********************************************************************************************

    private int code;
    private Class<? extends AbstractMambaAPIException> exceptionClass;
    /**
     * True only for the cases that stop normal processing with an exception broadcast.
     */
    private boolean blocking;

    ApiErrorCode(int code, Class<? extends AbstractMambaAPIException> exceptionClass, boolean isBlocking) {
        this.code = code;
        this.exceptionClass = exceptionClass;
        this.blocking = isBlocking;
    }

    public int getCode() {
        return code;
    }

    /**
     * Creates a new instance by reflection on every call, which needs an accessible no-argument
     * constructor; if that fails, a CommonApiException is returned instead. Callers use it only
     * for blocking cases, whose class is set.
     */
    public AbstractMambaAPIException getException() {
        AbstractMambaAPIException exception;
        try {
            exception = exceptionClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            LogHelper.e(logTag, "getException", e);
            exception = new CommonApiException();
        }
        return exception;
    }

    public boolean isBlocking() {
        return this.blocking;
    }

    /**
     * For example, 71 gives INVALID_SECRET, while 500, which is not listed, gives UNKNOWN.
     */
    public static ApiErrorCode getError(int code) {
        ApiErrorCode error = errorsByCode.get(code);
        if (error == null) error = UNKNOWN;
        return error;
    }
}
