package ru.lorrevio.client.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ru.lorrevio.client.ui.RefreshIconColor;

/**
 * Показывать ли на ActionBar кнопку обновления. MambaActivity reads it in onCreateOptionsMenu.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ShowRefreshAction {

    /**
     * Цвет значка обновления: LIGHT for dark backgrounds such as the photo viewers.
     */
    RefreshIconColor iconColor() default RefreshIconColor.DARK;
}
