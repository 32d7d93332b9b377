package ru.pelraro.android.adman.engines.commands;

/**
 * Останавливает показ и отменяет ожидание загружаемых данных.
 */
public class AdmanStopCommand extends AbstractEngineCommand {
    public static final String TYPE = "admanStopCommand";

    public AdmanStopCommand() {
        super(TYPE);
    }
}
