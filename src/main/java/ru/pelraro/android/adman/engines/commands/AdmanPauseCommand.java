/*
 * A data-free engine command; its TYPE string selects the executor each engine has registered for
 * it.
 */
package ru.pelraro.android.adman.engines.commands;

/**
 * Приостанавливает показ текущего баннера.
 */
public class AdmanPauseCommand extends AbstractEngineCommand {
    public static final String TYPE = "admanPauseCommand";

    public AdmanPauseCommand() {
        super(TYPE);
    }
}
