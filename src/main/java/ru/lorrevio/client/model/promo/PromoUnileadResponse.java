/*
 * Top-level promo response holding the list of banners.
 */
package ru.lorrevio.client.model.promo;

import java.util.List;

public class PromoUnileadResponse {

    /**
     * Список баннеров.
     */
    public List<PromoUnileadBanner> banners;

}
