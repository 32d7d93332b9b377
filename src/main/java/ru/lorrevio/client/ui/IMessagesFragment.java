package ru.lorrevio.client.ui;

/**
 * Фрагмент папки сообщений, как его видит активность.
 */
public interface IMessagesFragment {

    /**
     * Перезагрузить список контактов папки.
     */
    void reloadList();
}
