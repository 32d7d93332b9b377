package ru.lorrevio.client.ui;

/**
 * Переходы, которые предлагаются пользователю в анонимном режиме.
 */
public interface AnonymousModeHelper {

    /**
     * Открыть экран входа.
     */
    void openSignInActivity();

    /**
     * Открыть регистрацию.
     */
    void openSignUpActivity();
}
