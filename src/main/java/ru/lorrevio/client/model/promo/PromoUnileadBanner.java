package ru.lorrevio.client.model.promo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Баннер
 */
public class PromoUnileadBanner {
    /**
     * Рейтинг баннера
     */
    public int rating;
    /**
     * Вес баннера
     */
    public int weight;

    /**
     * Ссылка на картинку для баннера
     */
    @SerializedName("banner_url")
    public String urlBanner;

    /**
     * Ссылка для перехода по клику
     */
    @SerializedName("click_url")
    public String urlClick;

    /**
     * Ключ запуска баннера
     */
    public String launchKey;

    /**
     * Заголовок баннера
     */
    public String title;

    /**
     * Описание баннера
     */
    public String description;

    /**
     * Список категорий, под которые подходит баннер
     */
    public List<String> categories;
}
