package ru.lorrevio.client.model.response.v5;

import java.util.List;

import ru.lorrevio.client.model.MambaRequest;

/**
 * Изменение списка запланированных событий пользователя. Gson не пишет null-поля, так что в
 * запрос попадает только заданный список.
 */
public class ChangeEventsRequest extends MambaRequest {
    /**
     * Идентификаторы событий, к которым пользователь присоединяется
     */
    public List<Integer> joiningEvents;
    /**
     * Идентификаторы событий, которые пользователь покидает
     */
    public List<Integer> leavingEvents;
}
