package ru.lorrevio.client.model.promo;

/**
 * Краткий баннер для пункта бокового меню, собранный из баннера Unilead или баннера сайта.
 */
public class PromoBannerSmall {

    /**
     * Заголовок баннера
     */
    public String title;

    /**
     * Ключ запуска баннера
     */
    public String launchKey;

    /**
     * Ссылка для перехода по клику
     */
    public String url;

    /**
     * Ссылка на иконку баннера
     */
    public String icon;
}
