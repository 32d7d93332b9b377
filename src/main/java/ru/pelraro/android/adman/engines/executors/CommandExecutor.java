package ru.pelraro.android.adman.engines.executors;

/**
 * Исполнитель команды одного типа, регистрируется в движке.
 */
public interface CommandExecutor<T> {

	public void execute(T command);
}
