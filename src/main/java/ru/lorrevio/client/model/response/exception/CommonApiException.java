package ru.lorrevio.client.model.response.exception;

/**
 * A known API error with no handling of its own. The screen gets it with the server's message.
 */
public class CommonApiException extends AbstractMambaAPIException {
    private static final long serialVersionUID = -2140712894470185930L;
}
