/*
 * Maps numeric sticker ids to drawable resources. Each constant pairs an id with a drawable, and a
 * static map, filled once when the enum loads, lets get find a constant by its id. Ids 1 to 18 are
 * present and any other id gives null, which StickerFragment uses to drop stickers it cannot draw.
 */
package ru.lorrevio.client.ui.fragment.chat;

import java.util.HashMap;
import java.util.Map;

import ru.lorrevio.client.R;

public enum Stickers {

    CAT_DRINKING(1, R.drawable.sticker_01),
    CAT_GREETING(2, R.drawable.sticker_02),
    CAT_SORRY(3, R.drawable.sticker_03),
    CAT_VOMIT(4, R.drawable.sticker_04),
    CAT_SHOCKED(5, R.drawable.sticker_05),
    CAT_INLOVE(6, R.drawable.sticker_06),
    CAT_PAIN(7, R.drawable.sticker_07),
    CAT_RELAXED(8, R.drawable.sticker_08),
    CAT_KISSING(9, R.drawable.sticker_09),
    CAT_EVIL(10, R.drawable.sticker_10),
    CAT_GUN(11, R.drawable.sticker_11),
    CAT_PHONE(12, R.drawable.sticker_12),
    CAT_SLEEP(13, R.drawable.sticker_13),
    CAT_ANGEL(14, R.drawable.sticker_14),
    CAT_BOTAN(15, R.drawable.sticker_15),
    CAT_NO(16, R.drawable.sticker_16),
    CAT_BDSM(17, R.drawable.sticker_17),
    CAT_FLOWER(18, R.drawable.sticker_18);
    /**
     * Sized to the number of constants, because each constant adds exactly one entry.
     */
    private static final Map<Integer, Stickers> stickersById =
            new HashMap<Integer, Stickers>(Stickers.values().length);

    static {
        // Runs after every constant exists. If two constants shared an id, the later one would
        // replace the earlier one in the map.
        for (Stickers sticker : Stickers.values()) {
            stickersById.put(sticker.stickerId, sticker);
        }
    }

    private Stickers(int id, int drawableResId) {
        stickerId = id;
        this.drawableResId = drawableResId;
    }

    private final int stickerId;
    private final int drawableResId;

    public int getDrawableResId() {
        return drawableResId;
    }

    /**
     * Example: get(5) returns CAT_SHOCKED and get(19) returns null.
     */
    public static Stickers get(int id) {
        return stickersById.get(id);
    }

}
