package ru.pelraro.android.adman.engines;

import android.content.Context;

import java.util.ArrayList;

import ru.pelraro.android.adman.Adman;
import ru.pelraro.android.adman.AdmanParams;
import ru.pelraro.android.adman.engines.commands.AbstractEngineCommand;

/**
 * Пул движков {@link Adman}: движок управления, движок данных и движки показа.
 */
public class AdmanEnginesPool extends AbstractEnginesPool {

	public AdmanEnginesPool(Context context) {
		super(context);
	}

	/**
	 * Registers the engines for these params and sends the start command, on which the Adman
	 * engine subscribes to the ad engines. The native showcase engine is registered only when
	 * the params ask for it.
	 */
	public void init(Adman adman, AdmanParams params) {
		ArrayList<Engine> list = new ArrayList<Engine>();
		list.add(new AdmanEngine(adman, params));
		list.add(new DataEngine(params, context));
		list.add(new WebViewEngine(adman));
		list.add(new FullscreenEngine(adman));
		if (params.isUseNativeShowcase()) {
			list.add(new ShowcaseEngine(adman));
		}
		registerEngines(list.toArray(new Engine[list.size()]));

		sendCommand(new AbstractEngineCommand("startEngineCommand") {});
	}

	/**
	 * Registered ad engines, in registration order.
	 */
	public ArrayList<AdEngine> getRegisteredAdEngines() {
		ArrayList<AdEngine> result = new ArrayList<AdEngine>();
		for (Engine engine : engines) {
			if (engine instanceof AdEngine) {
				result.add((AdEngine) engine);
			}
		}
		return result;
	}
}
