package ru.lorrevio.client.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ru.lorrevio.client.ui.ActionBarHomeAction;

/**
 * Показывать ли у активности верхнее меню (ActionBar). MambaActivity reads it from the runtime
 * class in onCreate, before setContentView. Without it the action bar is hidden and the side menu
 * is not built.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ShowActionBar {

    /**
     * Тип кнопки "Домой". An "ACTIONBAR_HOME_TYPE" intent extra overrides it.
     */
    ActionBarHomeAction homeAction() default ActionBarHomeAction.GO_BACK;

    /**
     * Скрыть боковое меню. When true, the content is not wrapped in the drawer layout.
     */
    boolean hideAppMenu() default false;
}
