package ru.lorrevio.client.ui;

/**
 * Страницы, между которыми переключается {@link ru.lorrevio.client.ui.widget.LayoutSwitcher}.
 */
public enum SwitchMode {
    /**
     * Страница с данными.
     */
    DATA,
    /**
     * Страница с индикатором загрузки.
     */
    LOADING,
    /**
     * Страница с ошибкой и кнопкой повтора.
     */
    ERROR
}
