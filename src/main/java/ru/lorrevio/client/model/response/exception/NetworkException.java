package ru.lorrevio.client.model.response.exception;

/**
 * The request failed: no connection, a bad HTTP status or a reply that could not be read. It has
 * no message; the screen shows its network error text.
 */
public class NetworkException extends AbstractMambaAPIException {
    private static final long serialVersionUID = 8270745962413574915L;
}
