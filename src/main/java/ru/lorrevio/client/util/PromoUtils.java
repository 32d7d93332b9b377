/*
 * Picks a few promo banners from cached server responses and turns them into one small-banner list
 * for display. The cached responses come from the application's SettingsManager, and its stored
 * save times feed the two staleness checks. getBannersSmall drives the flow: each loader reads its
 * cached response and trims the banner list through shortlistBanners, and the results are copied
 * field by field into PromoBannerSmall objects. The two category helpers work on a single Unilead
 * banner's category strings, deciding game or non-game and building a comma-separated label.
 */
package ru.lorrevio.client.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.model.promo.PromoBannerSmall;
import ru.lorrevio.client.model.promo.PromoMambaBanner;
import ru.lorrevio.client.model.promo.PromoMambaResponse;
import ru.lorrevio.client.model.promo.PromoUnileadBanner;
import ru.lorrevio.client.model.promo.PromoUnileadBannerCategory;
import ru.lorrevio.client.model.promo.PromoUnileadResponse;

public class PromoUtils {

    /**
     * Fixed to false, so getPromoUnilead in SettingsManager returns null and no Unilead banners
     * reach getBannersSmall.
     */
    public static boolean isUnileadEnabled() {
        return false;
    }

    public static boolean isMambaEnabled() {
        return true;
    }

    /**
     * Also false at present, since it only follows isUnileadEnabled.
     */
    public static boolean isPromoExtendedEnabled() {
        return isUnileadEnabled();
    }

    public static boolean isUnileadStale() {
        // Stale once more than 7,200,000 ms (two hours) have passed since the stored save time; a
        // stored time of 0, written when the cache is emptied, is always stale.
        return (System.currentTimeMillis() > (MambaApplication.getSettings().getPromoUnileadTime() + 7200000L));
    }

    public static boolean isMambaStale() {
        return (System.currentTimeMillis() > (MambaApplication.getSettings().getPromoMambaTime() + 7200000L));
    }

    /**
     * Trims a list to resultCount items chosen at random, after an optional sort that limits the
     * draw to the first shortlistCount items. The list is sorted and shuffled in place and the
     * result is a subList view over it, so the caller's list is reordered. A null list, or one of
     * resultCount items or fewer, comes back unchanged. Example: 8 banners, shortlistCount 5,
     * resultCount 2 and a comparator give 2 random picks from the 5 best in that order.
     */
    private static <T> List<T> shortlistBanners(List<T> banners, int shortlistCount, int resultCount, Comparator<T> comparator) {
        if (banners != null) {

            if (banners.size() > resultCount) { // we have to shortlist it

                if (comparator == null) {

                    Collections.shuffle(banners); // no ordering given, so just shuffle

                    return banners.subList(0, resultCount);

                } else {

                    // we have comparator => build shortlist by comparator and shuffle it

                    Collections.sort(banners, comparator);
                    // Math.min keeps the view inside the list when shortlistCount exceeds its
                    // size.
                    List<T> shortlist = banners.subList(0, Math.min(banners.size(), shortlistCount));
                    Collections.shuffle(shortlist);

                    return shortlist.subList(0, resultCount);

                }

            }

        }
        return banners;
    }

    private static List<PromoUnileadBanner> loadUnileadBanners() {
        PromoUnileadResponse response = MambaApplication.getSettings().getPromoUnilead();
        List<PromoUnileadBanner> banners = null;
        if (response != null && response.banners != null) {

            // Sorts by descending weight, so the two banners shown are drawn at random from the
            // five heaviest.
            banners = shortlistBanners(response.banners, 5, 2, new Comparator<PromoUnileadBanner>() {
                @Override
                public int compare(PromoUnileadBanner lhs, PromoUnileadBanner rhs) {
                    return rhs.weight - lhs.weight;
                }
            });

        }
        return banners;
    }

    private static List<PromoMambaBanner> loadMambaBanners() {
        PromoMambaResponse response = MambaApplication.getSettings().getPromoMamba();
        List<PromoMambaBanner> banners = null;
        if (response != null && response.banners != null) {

            // With no comparator the whole list is shuffled and its first two banners are taken;
            // shortlistCount is not read on that path.
            banners = shortlistBanners(response.banners, response.banners.size(), 2, null);

        }
        return banners;
    }

    /**
     * Unilead banners come first, then Mamba banners; each loader yields at most two, so the list
     * holds up to four entries and is empty, not null, when neither cache has banners.
     */
    public static List<PromoBannerSmall> getBannersSmall() {
        List<PromoBannerSmall> list = new ArrayList<>();

        List<PromoUnileadBanner> unileadBanners = loadUnileadBanners();
        if (unileadBanners != null) {
            for (PromoUnileadBanner unileadBanner : unileadBanners) {
                PromoBannerSmall bannerSmall = new PromoBannerSmall();
                bannerSmall.title = unileadBanner.title;
                bannerSmall.launchKey = unileadBanner.launchKey;
                bannerSmall.url = unileadBanner.urlClick;
                bannerSmall.icon = unileadBanner.urlBanner;
                list.add(bannerSmall);
            }
        }

        List<PromoMambaBanner> mambaBanners = loadMambaBanners();
        if (mambaBanners != null) {
            for (PromoMambaBanner mambaBanner : mambaBanners) {
                PromoBannerSmall bannerSmall = new PromoBannerSmall();
                bannerSmall.title = mambaBanner.title;
                bannerSmall.launchKey = mambaBanner.launchKey;
                bannerSmall.url = mambaBanner.urlClick;
                bannerSmall.icon = mambaBanner.urlBanner;
                list.add(bannerSmall);
            }
        }

        return list;
    }

    /**
     * The first category that maps to GAMES or NON_GAMES decides, and categories that map to
     * neither are skipped; with no deciding category the banner counts as non-game. Example: a
     * list whose second entry maps to GAMES and whose third maps to NON_GAMES yields true.
     */
    public static boolean isUnileadGame(PromoUnileadBanner unileadBanner) {
        boolean isGame = false;

        // game - if GAMES category comes first in list
        // non game - if NON_GAMES category comes first in list
        for (String category : unileadBanner.categories) {

            PromoUnileadBannerCategory c = PromoUnileadBannerCategory.get(category);
            if (c == PromoUnileadBannerCategory.GAMES) {
                isGame = true;
                break;
            } else if (c == PromoUnileadBannerCategory.NON_GAMES) {
                isGame = false;
                break;
            }

        }

        return isGame;
    }

    /**
     * Joins the localized names of every category except GAMES, NON_GAMES and those with no
     * mapping, separated by a comma and a space; returns an empty string when none qualify.
     */
    public static String getUnileadCategoriesString(PromoUnileadBanner unileadBanner, Context ctx) {
        StringBuilder categories = new StringBuilder();

        boolean firstCategory = true;

        for (String category : unileadBanner.categories) {

            PromoUnileadBannerCategory c = PromoUnileadBannerCategory.get(category);
            if (c != null
                    && c != PromoUnileadBannerCategory.GAMES
                    && c != PromoUnileadBannerCategory.NON_GAMES) {

                if (firstCategory) {
                    firstCategory = false;
                } else {
                    categories.append(", ");
                }

                categories.append(ctx.getString(c.nameResId));

            }

        }

        return categories.toString();
    }

}
