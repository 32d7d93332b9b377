package ru.lorrevio.client.model.promo;

/**
 * Промо-баннер из api сайта. Gson reads and writes it through PromoMambaBannerTypeAdapter, which
 * maps "url" to urlClick and the 96x96 icon to urlBanner.
 */
public class PromoMambaBanner {

    /**
     * Заголовок баннера
     */
    public String title;

    /**
     * Ключ запуска баннера
     */
    public String launchKey;

    /**
     * Ссылка на картинку для баннера
     */
    public String urlBanner;

    /**
     * Ссылка для перехода по клику
     */
    public String urlClick;
}
