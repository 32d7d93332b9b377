/*
 * Shared auth, error and message fields for API responses.
 */
package ru.lorrevio.client.model.response;

import ru.lorrevio.client.api.ApiErrorCode;

public class MambaResponseApi5 {

    public boolean isAuth;
    public int errorCode = ApiErrorCode.NONE.getCode();
    public String message;
    public String errorMessage;

    /**
     * True once errorCode differs from ApiErrorCode.NONE's code, which is also its initial value.
     */
    public boolean isApiError() {
        return errorCode != ApiErrorCode.NONE.getCode();
    }

}
