/*
 * Maps banner category codes, such as the strings in a banner's categories list, to enum constants
 * that each carry a string resource id for the display name. The lookup table is filled once when
 * the enum class initializes, after every constant exists, and get reads from it.
 */
package ru.lorrevio.client.model.promo;

import java.util.HashMap;
import java.util.Map;

import ru.lorrevio.client.R;

/**
 * Category codes for banners in unilead
 */
public enum PromoUnileadBannerCategory {
    GAMES("games", R.string.promo_title_unilead_games),
    NON_GAMES("non-games", R.string.promo_title_unilead_non_games),

    FINANCE("finance", R.string.promo_unilead_category_finance),
    ENTERTAINMENT("entertainment", R.string.promo_unilead_category_entertainment),
    EDUCATION("education", R.string.promo_unilead_category_education),
    COMMUNICATION("communication", R.string.promo_unilead_category_communication),
    COMMERCE("commerce", R.string.promo_unilead_category_commerce),
    NEWS("news", R.string.promo_unilead_category_news),
    MULTIMEDIA("multimedia", R.string.promo_unilead_category_multimedia),
    VARIOUS("various", R.string.promo_unilead_category_various),
    SPORT("sport", R.string.promo_unilead_category_sport),
    SERVICES("services", R.string.promo_unilead_category_services),
    TRAVEL("travel", R.string.promo_unilead_category_travel),
    TOOLS("tools", R.string.promo_unilead_category_tools),

    GAMES_STRATEGY("games-strategy", R.string.promo_unilead_category_games_strategy),
    GAMES_SPORT("games-sport", R.string.promo_unilead_category_games_sport),
    GAMES_RP("games-rp", R.string.promo_unilead_category_games_rp),
    GAMES_LOGIC("games-logic", R.string.promo_unilead_category_games_logic),
    GAMES_FARM("games-farm", R.string.promo_unilead_category_games_farm),
    GAMES_ARCADE("games-arcade", R.string.promo_unilead_category_games_arcade),
    GAMES_ACTION("games-action", R.string.promo_unilead_category_games_action);

    /**
     * Keyed by code; all codes listed here are distinct, so each key maps to exactly one constant.
     */
    private static final Map<String, PromoUnileadBannerCategory> codeToValue = new HashMap<String, PromoUnileadBannerCategory>();

    static {
        for (PromoUnileadBannerCategory category : PromoUnileadBannerCategory.values()) {
            codeToValue.put(category.code, category);
        }
    }
    public final String code;
    /**
     * Android string resource id used to show the category name to the user.
     */
    public final int nameResId;

    PromoUnileadBannerCategory(String code, int nameResId) {
        this.code = code;
        this.nameResId = nameResId;
    }

    /**
     * Exact, case-sensitive lookup: get("games-farm") returns GAMES_FARM, while "Games-Farm", an
     * unknown code or null returns null, so callers must handle a missing category.
     */
    public static PromoUnileadBannerCategory get(String code) {
        return codeToValue.get(code);
    }
}
