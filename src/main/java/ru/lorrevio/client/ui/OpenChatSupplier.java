package ru.lorrevio.client.ui;

/**
 * Действия над контактом из списка контактов папки.
 */
public interface OpenChatSupplier {

    /**
     * Открыть чат с контактом в позиции position.
     */
    void openChatFor(int position);

    /**
     * Открыть анкету контакта в позиции position.
     */
    void openProfileFromMessage(int position);
}
