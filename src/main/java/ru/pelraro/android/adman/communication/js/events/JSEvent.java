package ru.pelraro.android.adman.communication.js.events;

/**
 * Событие, полученное от JS-части рекламной страницы.
 */
public interface JSEvent {

	/**
	 * Event name, e.g. "onReady"; handlers are registered under it.
	 */
	public String getType();

}
