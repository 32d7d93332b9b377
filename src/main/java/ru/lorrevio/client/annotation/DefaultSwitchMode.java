package ru.lorrevio.client.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ru.lorrevio.client.ui.SwitchMode;

/**
 * Режим, в котором LayoutSwitcher показывает экран сразу после создания. MambaActivity and
 * MambaFragment fall back to {@link SwitchMode#DATA} when the class has no such annotation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DefaultSwitchMode {

    SwitchMode value();
}
