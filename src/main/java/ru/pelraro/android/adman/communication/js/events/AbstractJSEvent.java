/*
 * Base for JS events, holding the type string that JSEventProcessor uses to choose handlers.
 */
package ru.pelraro.android.adman.communication.js.events;

public abstract class AbstractJSEvent implements JSEvent {

	private String type;

	public AbstractJSEvent(String type) {
		this.type = type;
	}

	@Override
	public String getType() {
		return this.type;
	}

}
