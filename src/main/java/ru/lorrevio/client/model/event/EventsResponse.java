package ru.lorrevio.client.model.event;

import java.util.List;

import ru.lorrevio.client.model.response.MambaResponseApi5;

/**
 * Список событий. Error and auth fields come from the base class. The list has no default, so it
 * is null when the reply carries none.
 */
public class EventsResponse extends MambaResponseApi5 {

    public List<Event> events;
}
