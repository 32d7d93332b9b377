package ru.lorrevio.client.ui;

/**
 * Построитель диалога из DialogsManager.
 */
public interface DialogBuilder {

    /**
     * Показать построенный диалог.
     */
    void show();
}
