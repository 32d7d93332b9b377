/*
 * An "onError" event with an optional message. The no-argument constructor leaves getError()
 * returning null.
 */
package ru.pelraro.android.adman.communication.js.events;

public class JSErrorEvent
	extends AbstractJSEvent
{

	private String error;

	public JSErrorEvent() {
		super("onError");
	}

	public JSErrorEvent(String error) {
		super("onError");
		this.error = error;
	}

	public String getError() {
		return this.error;
	}
}
