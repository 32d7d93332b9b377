package ru.pelraro.android.adman.engines.executors;

/**
 * Исполнитель команд движков. Raw on purpose: implementations take the command as an Object and
 * cast it to the command class they expect.
 */
@SuppressWarnings("rawtypes")
public interface EngineCommandExecutor extends CommandExecutor {

	@Override
	public void execute(Object command);
}
