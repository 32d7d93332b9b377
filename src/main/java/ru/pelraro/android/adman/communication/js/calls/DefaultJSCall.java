package ru.pelraro.android.adman.communication.js.calls;

/**
 * DefaultJSCall - вызов без данных, например "stop", "pause", "resume",
 * "collapse".
 *
 */
public class DefaultJSCall extends AbstractJSCall {

	public DefaultJSCall(String type) {
		super(type);
	}

}
