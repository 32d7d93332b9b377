package ru.lorrevio.client.api.retrofit;

/**
 * Колбэк запроса, который можно отменить
 */
public interface CancelCallback {

    /**
     * @return true after cancel()
     */
    boolean isCanceled();

    /**
     * Отменить колбэк: результат запроса больше не нужен
     */
    void cancel();
}
