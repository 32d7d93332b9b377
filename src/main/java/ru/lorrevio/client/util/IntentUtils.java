package ru.lorrevio.client.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

import ru.lorrevio.client.ui.activity.AlienProfileActivity;
import ru.lorrevio.client.ui.activity.NewGiftActivity;

/**
 * Построение и запуск интентов переходов.
 */
public final class IntentUtils {

    private static final String TAG = IntentUtils.class.getSimpleName();

    private IntentUtils() {
    }

    /**
     * Есть ли приложение, которое обработает интент.
     */
    public static boolean isIntentAvailable(Context ctx, Intent intent) {
        return !ctx.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Интент просмотра ссылки в браузере.
     */
    public static Intent openLink(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Интент анкеты другого участника.
     *
     * @param userId id участника ("userId")
     * @param place  код места, откуда открыта анкета ("placeCode"), or -1
     */
    public static Intent openAlienProfileIntent(Context ctx, int userId, int place) {
        final Intent intent = new Intent(ctx, AlienProfileActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("placeCode", place);
        return intent;
    }

    /**
     * Открыть отправку подарка участнику.
     */
    public static void openGiftsActivity(Context ctx, int userId) {
        final Intent intent = new Intent(ctx, NewGiftActivity.class);
        intent.putExtra("userId", userId);
        ctx.startActivity(intent);
    }

    /**
     * Интент карты с точкой, например "geo:55.75,37.62?z=16&q=55.75,37.62(label)".
     *
     * @param label подпись точки, may be empty
     * @param zoom  масштаб карты, 1..23
     */
    public static Intent newMapsIntent(double lat, double lng, String label, int zoom) {
        final String point = String.format(Locale.US, "%f,%f", lat, lng);
        final StringBuilder uri = new StringBuilder("geo:").append(point)
                .append("?z=").append(zoom)
                .append("&q=").append(point);
        if (!TextUtils.isEmpty(label)) {
            uri.append("(").append(Uri.encode(label)).append(")");
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
    }

    /**
     * Переход по промо-баннеру: the app named by launchKey (a package name) is launched when it is
     * installed; otherwise the banner's url is opened.
     */
    public static void openBanner(Context ctx, String launchKey, String url) {
        Intent intent = null;
        if (!TextUtils.isEmpty(launchKey)) {
            intent = ctx.getPackageManager().getLaunchIntentForPackage(launchKey);
        }
        if (intent == null && !TextUtils.isEmpty(url)) {
            intent = openLink(url);
        }
        if (intent != null) {
            try {
                ctx.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogHelper.e(TAG, "openBanner", e);
            }
        }
    }
}
