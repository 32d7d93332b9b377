package ru.lorrevio.client.ui;

/**
 * Экран, который MambaCallback уведомляет о результате запроса.
 */
public interface ViewError {

    /**
     * Запрос не удался, а сеть доступна: предложить пользователю повторить.
     */
    void showViewRetry();

    /**
     * Запрос завершён: показать данные.
     */
    void showDateView();
}
