package ru.lorrevio.client.model;

/**
 * Базовый класс тела запроса к API v.5: наследники сериализуются в JSON через Gson по именам своих
 * полей.
 */
public class MambaRequest {
}
