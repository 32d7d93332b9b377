package ru.lorrevio.client.model.promo;

import java.util.List;

import ru.lorrevio.client.model.response.MambaResponseApi5;

/**
 * Промо-баннеры api сайта. Error and auth fields come from the base class. The banner list has no
 * default, so it may be null.
 */
public class PromoMambaResponse extends MambaResponseApi5 {

    /**
     * Список баннеров.
     */
    public List<PromoMambaBanner> banners;
}
