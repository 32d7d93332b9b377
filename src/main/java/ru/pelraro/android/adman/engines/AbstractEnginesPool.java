/*
 * Holds the registered engines and routes each command to the engines that can execute its type.
 * registerEngines replaces the whole set, destroying the old engines and linking the new ones to
 * this pool, so their own sendCommand calls come back here. sendCommand walks either the command's
 * named target engines or, when there are none, all engines in registration order, and stops as
 * soon as the command reports isStopped. If no engine executed the command, the miss is traced and
 * reported through Sender. After destroy, sendCommand ignores every command.
 */
package ru.pelraro.android.adman.engines;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.android.adman.Tracer;
import ru.pelraro.android.adman.engines.commands.EngineCommand;
import ru.pelraro.android.adman.net.Sender;

public abstract class AbstractEnginesPool implements EnginesPool {

	/**
	 * The list is copy-on-write, so an engine may call sendCommand or registerEngines while the
	 * list is being iterated.
	 */
	protected CopyOnWriteArrayList<Engine> engines =
		new CopyOnWriteArrayList<Engine>();		

	protected boolean isDestroyed;
	protected Context context;

	public AbstractEnginesPool(Context context) {
		this.context = context;
	}

	/**
	 * Returns the first engine whose type equals the name, or null if none match. Any later engine
	 * with the same type is never found here.
	 */
	private Engine findEngine(String type) {

		Engine result = null;

		for ( Engine engine : engines) {
			if ( engine.getType().equals(type))
			{
				result = engine;
				break;
			}
		}

		return result;
	}

	@Override
	public void destroy() {

		for ( Engine engine : engines ) {
			engine.destroy();
		}

		engines.clear();

		this.context = null;

		isDestroyed = true;
	}

	@Override
	public Context getContext() {
		return this.context;
	}

	@Override
	public boolean isDestroyed() {
		return isDestroyed;
	}

	@Override
	public void registerEngines(Engine[] targetEngines) {

		for ( Engine engine : engines ) {
			engine.destroy();
		}

		engines.clear();


		for ( Engine targetEngine : targetEngines) {

			targetEngine.setPool(this);
			engines.add(targetEngine);
		}
	}

	@Override
	public void sendCommand(EngineCommand command) {

		if ( !isDestroyed ) {

			boolean sent = false;

			// check target engines in the case it is set
			String[] targetEngines = command.getTargetEngines();

			if ( targetEngines != null ) {

				// Example: with targets {"a","b"} where only "b" is registered and can execute the
				// command, "a" is skipped and "b" runs, so sent is true. A name listed twice runs
				// the same engine twice.
				for ( String targetEngineType : targetEngines ) {

					// The stop flag is checked before each engine, so an executor that stops the
					// command keeps it from every later engine.
					if ( !command.isStopped() ) {

						Engine engine = findEngine(targetEngineType);

						if ( engine != null &&
								engine.isExecutable(command.getType()) ) {

							engine.execute(command);
							sent = true;
						}
					}
					else
						break;
				}

			} else {

				for ( Engine engine : engines ) {

					if ( !command.isStopped() ) {

						if ( engine.isExecutable(command.getType()) ) {
							engine.execute(command);
							sent = true;
						}
					}
					else
						break;
				}
			}

			if ( !sent ) {
				Tracer.d("internal error: no engines for command "+command.getType());
				Sender.addMessage("Internal error: no engines for command "+command.getType(),
						this.getClass().getName(),
						50,
						"InternalError",
						"", context);
			}
		}
	}

}
