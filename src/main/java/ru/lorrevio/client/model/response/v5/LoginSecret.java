package ru.lorrevio.client.model.response.v5;

import ru.lorrevio.client.model.MambaRequest;

/**
 * Тело запроса авторизации по сохранённому секрету
 */
public class LoginSecret extends MambaRequest {
    public String authSecret;
    /**
     * Идентификатор устройства для push-уведомлений
     */
    public String token;
    /**
     * Типы push-уведомлений через запятую, например "message,notification,visit"
     */
    public String pushTypes;
}
