/*
 * Base engine that maps command type strings to CommandExecutors and runs the commands it is
 * given. sendCommand forwards commands up to the EnginesPool set through setPool. execute looks up
 * the executor by command.getType(); executor failures and missing executors are traced and
 * reported through Sender rather than thrown. destroy empties the executor map and drops the pool
 * and context, so sendCommand then does nothing and isDestroyed returns true.
 */
package ru.pelraro.android.adman.engines;

import android.content.Context;

import java.util.HashMap;

import ru.pelraro.android.adman.Tracer;
import ru.pelraro.android.adman.engines.commands.EngineCommand;
import ru.pelraro.android.adman.engines.executors.CommandExecutor;
import ru.pelraro.android.adman.net.Sender;

public abstract class AbstractEngine implements Engine {

	private EnginesPool pool;
	private boolean destroyed;

	private HashMap<String,CommandExecutor<EngineCommand>> executors = 
		new HashMap<String,CommandExecutor<EngineCommand>>();
	
	private String type;	
	private Context context;

	public AbstractEngine(String type, Context context) {
		this.type = type;
		this.context = context;
	}
	
	@Override
	public void addExecutor(String type, CommandExecutor<EngineCommand> executor) {
		// Adding a second executor for the same type replaces the first.
		executors.put(type, executor);
	}

	@Override
	public void destroy() {
		executors.clear();

		pool = null;
		context = null;

		destroyed = true;
	}

	@Override
	public void execute(EngineCommand command) {
		CommandExecutor<EngineCommand> executor = executors.get(command.getType());

		if ( executor != null) {
			try {
				executor.execute(command);
			} catch (Throwable e) {
				Tracer.d("internal error: fail to execute command "+command.getType());
				Tracer.d(e.toString());
				Sender.addException("Internal error: fail to execute command "+command.getType(), 
						this.getClass().getName(),
						50,
						e,
						"", context);
			}
		} else {
			// AbstractEnginesPool checks isExecutable before calling execute, so this branch is
			// reached only by callers that skip that check.
			Tracer.d("internal error: no executors for command "+command.getType());
			Sender.addMessage("Internal error: no executors for command "+command.getType(),
					this.getClass().getName(),
					50,
					"InternalError",
					"", context);
		}
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public CommandExecutor getExecutor(String commandType) {
		return executors.get(commandType);
	}

	@Override
	public EnginesPool getPool() {
		return pool;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public boolean isDestroyed() {
		return destroyed;
	}

	@Override
	public boolean isExecutable(String commandType) {
		return executors.containsKey(commandType);
	}

	@Override
	public boolean removeExecutor(String commandType) {
		return executors.remove(commandType) != null;		
	}

	@Override
	public void sendCommand(EngineCommand command) {
		// Before setPool or after destroy the pool is null, and the command is dropped without any
		// report.
		if ( pool != null ) {
			// send command to top level
			pool.sendCommand(command);
		}
	}

	@Override
	public void setPool(EnginesPool pool) {
		this.pool = pool;
	}
}
