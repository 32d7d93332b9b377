package ru.pelraro.android.adman.communication.js;

import ru.pelraro.android.adman.communication.js.events.JSEvent;

/**
 * Обработчик событий JS, регистрируется в {@link JSEventProcessor} по типу
 * события.
 */
public interface JSEventHandler {

	public void handle(JSEvent event);

}
