package ru.lorrevio.client.ui;

/**
 * Тип кнопки "Домой" на ActionBar. The ordinal is passed in the "ACTIONBAR_HOME_TYPE" intent
 * extra, so the order of the constants must not change.
 */
public enum ActionBarHomeAction {
    /**
     * Закрывает текущий экран.
     */
    GO_BACK,
    /**
     * Открывает и закрывает боковое меню.
     */
    SHOW_MENU
}
