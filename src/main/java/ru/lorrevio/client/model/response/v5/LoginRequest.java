package ru.lorrevio.client.model.response.v5;

import ru.lorrevio.client.model.MambaRequest;

/**
 * Тело запроса авторизации по логину и паролю
 */
public class LoginRequest extends MambaRequest {
    public String login;
    public String password;
    /**
     * Идентификатор устройства для push-уведомлений
     */
    public String token;
    /**
     * Типы push-уведомлений через запятую, например "message,notification,visit"
     */
    public String pushTypes;
}
