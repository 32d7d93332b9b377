package ru.lorrevio.client.model.rate;

/**
 * Оценка приложения пользователем вместе с отзывом и данными об устройстве
 */
public class EvalutionRequest {
    /**
     * Текст отзыва
     */
    public String message;
    /**
     * Оценка
     */
    public int evaluation;
    /**
     * Номер сборки приложения
     */
    public String build;
    /**
     * Версия приложения
     */
    public String version;
    /**
     * Производитель и модель устройства
     */
    public String deviceModel;
    /**
     * Версия Android
     */
    public String osVersion;
    public int brandId;
}
