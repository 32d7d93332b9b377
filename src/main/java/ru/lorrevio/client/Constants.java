package ru.lorrevio.client;

import ru.lorrevio.client.ui.activity.SerpActivity;

/**
 * Общие константы приложения.
 */
public final class Constants {

    /**
     * Главный экран, который открывается после входа или регистрации: поисковая выдача.
     */
    public static final Class<?> START_CLASS = SerpActivity.class;

    /**
     * Сколько элементов списка запрашивается за один раз. A page shorter than this is the last.
     */
    public static final int ITEMS_PER_REQUEST = 30;

    private Constants() {
    }
}
