/*
 * Counterpart of AdmanPauseCommand, built the same way: no data, and the TYPE string alone selects
 * the executor that runs it.
 */
package ru.pelraro.android.adman.engines.commands;

/**
 * Возобновляет приостановленный показ.
 */
public class AdmanResumeCommand extends AbstractEngineCommand {
    public static final String TYPE = "admanResumeCommand";

    public AdmanResumeCommand() {
        super(TYPE);
    }
}
