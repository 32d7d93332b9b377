/*
 * Loads four Roboto weights from the app's assets in the constructor and hands them out by integer
 * index, so callers reuse one Typeface per weight instead of reading the asset again.
 */
package ru.lorrevio.client.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class TypefaceKeeper {

    private final Typeface lightFont;
    private final Typeface regularFont;
    private final Typeface mediumFont;
    private final Typeface boldFont;

    public static final int TTF_ROBOTO_LIGHT_INDEX = 1;
    public static final int TTF_ROBOTO_REGULAR_INDEX = 2;
    public static final int TTF_ROBOTO_MEDIUM_INDEX = 3;
    public static final int TTF_ROBOTO_BOLD_INDEX = 4;

    /**
     * All four files are read eagerly, and each new instance reads them again.
     */
    public TypefaceKeeper(final Context ctx) {
        AssetManager assets = ctx.getAssets();
        lightFont = Typeface.createFromAsset(assets, "Roboto-Light.ttf");
        regularFont = Typeface.createFromAsset(assets, "Roboto-Regular.ttf");
        mediumFont = Typeface.createFromAsset(assets, "Roboto-Medium.ttf");
        boldFont = Typeface.createFromAsset(assets, "Roboto-Bold.ttf");
    }

    /**
     * Index 2 and any unknown value, such as 0 or 5, fall to the default branch and return the
     * regular font.
     */
    public Typeface getFont(final int type) {
        Typeface font = null;
        switch (type) {
        case TTF_ROBOTO_LIGHT_INDEX:
            font = lightFont;
            break;
        case TTF_ROBOTO_MEDIUM_INDEX:
            font = mediumFont;
            break;
        case TTF_ROBOTO_BOLD_INDEX:
            font = boldFont;
            break;
        default:
            font = regularFont;
        }
        return font;
    }
}
