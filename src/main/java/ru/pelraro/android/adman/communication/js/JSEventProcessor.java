/*
 * Keeps a list of JSEventHandler subscribers for each event type string and passes each incoming
 * JSEvent to the handlers registered under its getType(). A type key stays in the map only while
 * its list has handlers: removing the last handler drops the key, and clear drops every key.
 * handleEvent reports whether any key matched. The lists are copy-on-write, so a handler may add
 * or remove subscribers while handleEvent is still iterating.
 */
package ru.pelraro.android.adman.communication.js;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.android.adman.communication.js.events.JSEvent;

public class JSEventProcessor {

	private HashMap<String, CopyOnWriteArrayList<JSEventHandler>> handlersByType = new HashMap<String, CopyOnWriteArrayList<JSEventHandler>>();

	public boolean addEventHandler(String type, JSEventHandler handler) {

		// Registering the same handler twice under one type, judged by equals, returns false and
		// leaves the list unchanged.
		if (handlersByType.containsKey(type)) {
			CopyOnWriteArrayList<JSEventHandler> handlers = handlersByType.get(type);
			if (handlers.contains(handler)) {
				return false;

			} else {
				handlers.add(handler);
			}

		} else {
			CopyOnWriteArrayList<JSEventHandler> handlers = new CopyOnWriteArrayList<JSEventHandler>();
			handlers.add(handler);
			handlersByType.put(type, handlers);
		}

		return true;
	}

	public void clear() {
		Iterator<Map.Entry<String, CopyOnWriteArrayList<JSEventHandler>>> it = handlersByType.entrySet().iterator();

		while (it.hasNext()) {

			Map.Entry<String, CopyOnWriteArrayList<JSEventHandler>> item = it.next();
			// Each list is emptied before the map is cleared. A dispatch already looping over that
			// list then fails its contains check and skips the handlers it has not yet reached.
			item.getValue().clear();
		}

		handlersByType.clear();
	}

	/**
	 * Выполняем апдейты по подписчикам события
	 * 
	 * @param event
	 *            - событие, принятое из JS
	 * @return - удалось ли матчить его.
	 */
	public boolean handleEvent(JSEvent event) {
		String type = event.getType();
		boolean successMatch = false;

		if (handlersByType.containsKey(type)) {
			// A match means only that the type has a key. This returns true even if every handler
			// is removed before its turn.
			successMatch = true;
			CopyOnWriteArrayList<JSEventHandler> list = handlersByType.get(type);

			for (JSEventHandler consumer : list) {
				// The for-each loop walks a snapshot taken when the loop starts. This check skips
				// any handler that an earlier handler removed from the live list during the same
				// dispatch.
				if (list.contains(consumer)) {
					consumer.handle(event);
				}
			}
		}

		return successMatch;
	}

	/**
	 * @return true, если подписчик удален
	 */
	public boolean removeEventHandler(String type, JSEventHandler handler) {

		boolean removed = false;

		if (handlersByType.containsKey(type)) {
			CopyOnWriteArrayList<JSEventHandler> handlers = handlersByType.get(type);

			removed = handlers.remove(handler);

			// Dropping the emptied list makes later handleEvent calls for this type return false.
			if (handlers.isEmpty()) {
				handlersByType.remove(type);
			}
		}

		return removed;
	}

}
