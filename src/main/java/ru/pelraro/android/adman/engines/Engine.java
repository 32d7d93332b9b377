package ru.pelraro.android.adman.engines;

import android.content.Context;

import ru.pelraro.android.adman.engines.commands.EngineCommand;
import ru.pelraro.android.adman.engines.executors.CommandExecutor;

/**
 * Движок: выполняет команды тех типов, для которых у него зарегистрирован
 * исполнитель, и отправляет свои команды в пул, к которому подключён.
 */
public interface Engine {

	/**
	 * Registers the executor for commands of the given type.
	 */
	public void addExecutor(String type, CommandExecutor<EngineCommand> executor);

	public void destroy();

	public void execute(EngineCommand command);

	public Context getContext();

	public CommandExecutor getExecutor(String commandType);

	public EnginesPool getPool();

	/**
	 * Type name the pool uses to address this engine.
	 */
	public String getType();

	public boolean isDestroyed();

	public boolean isExecutable(String commandType);

	public boolean removeExecutor(String commandType);

	/**
	 * Sends a command to the pool, which passes it to every engine able to run it.
	 */
	public void sendCommand(EngineCommand command);

	public void setPool(EnginesPool pool);
}
