package ru.lorrevio.client.ui;

/**
 * Цвет значка обновления на ActionBar.
 */
public enum RefreshIconColor {
    /**
     * Тёмный значок для светлого фона.
     */
    DARK,
    /**
     * Светлый значок для тёмного фона.
     */
    LIGHT
}
