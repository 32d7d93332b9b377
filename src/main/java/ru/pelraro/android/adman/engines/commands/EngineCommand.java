package ru.pelraro.android.adman.engines.commands;

/**
 * Команда для движков. Тип команды выбирает исполнителя; список целевых
 * движков, если задан, ограничивает получателей. Движок может остановить
 * дальнейшую раздачу команды через {@link #setStopped(boolean)}.
 */
public interface EngineCommand {

	/**
	 * Types of the engines that should get the command, or null for every engine.
	 */
	public String[] getTargetEngines();

	public String getType();

	public boolean isStopped();

	public void setStopped(boolean stopped);
}
