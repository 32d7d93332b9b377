package ru.pelraro.android.adman.engines;

import android.content.Context;

import ru.pelraro.android.adman.engines.commands.EngineCommand;

/**
 * Пул движков: раздаёт команды зарегистрированным движкам.
 */
public interface EnginesPool {

	public void destroy();

	public Context getContext();

	public boolean isDestroyed();

	/**
	 * Replaces the registered engines with the given ones.
	 */
	public void registerEngines(Engine[] targetEngines);

	public void sendCommand(EngineCommand command);
}
