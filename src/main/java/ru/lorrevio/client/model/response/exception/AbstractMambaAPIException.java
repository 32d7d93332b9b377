package ru.lorrevio.client.model.response.exception;

import android.app.Activity;

/**
 * An error reported by the API. It travels to the screens as a Serializable Intent extra, so it
 * carries only its message and the action of the call that produced it.
 */
public abstract class AbstractMambaAPIException extends Exception {
    private static final long serialVersionUID = -3519384165478062331L;

    /** Message from the server, null until setError */
    private String error;

    /** Action of the API call that got this error */
    private String action;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Lets the error act on the screen by itself (open another screen, log in again...).
     * By default nothing is done and false is returned, so the screen handles the error.
     *
     * @return true if the error has been handled
     */
    public boolean handleException(Activity activity) {
        return false;
    }
}
