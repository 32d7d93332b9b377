package ru.pelraro.android.adman.communication.js.events;

/**
 * Event without data of its own, such as "onReady", "onCollapse", "onCloseClick", "onComplete",
 * "onNoAd" or "onRequestNewAds".
 */
public class DefaultJSEvent extends AbstractJSEvent {

	public DefaultJSEvent(String type) {
		super(type);
	}

}
