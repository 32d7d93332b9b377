package ru.lorrevio.client.model.response.exception;

/**
 * A blocking error of an unknown kind. The screen shows its message, or a generic text when the
 * message is empty.
 */
public class BaseException extends AbstractMambaAPIException {
    private static final long serialVersionUID = 6012957237760416483L;
}
