package ru.pelraro.android.adman.communication.js.events;

/**
 * Error of one ad, of type "onAdError". Unlike "onError" it does not stop the showing; it is a
 * JSErrorEvent so the same handler reads its message.
 */
public class JSAdErrorEvent extends JSErrorEvent {

	public JSAdErrorEvent(String error) {
		super(error);
	}

	@Override
	public String getType() {
		return "onAdError";
	}

}
