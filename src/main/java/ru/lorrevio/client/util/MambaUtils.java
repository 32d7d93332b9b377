/*
 * Gathers static Android helpers: checks for location, network and telephony support, date
 * formatting, reading a user id from an incoming intent's data URI, picking a notification icon by
 * type name, building a device and app identifier string, clipboard copy, opening an SMS composer
 * and converting between maps and Bundles. Most methods take a Context only to reach a system
 * service, the package manager or resources. The dotted date formatter is the one piece of shared
 * state any method uses, and it is guarded by its own lock. appendActionSuffix and
 * extractApiMethodKey join and split intent actions on a colon.
 */
package ru.lorrevio.client.util;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.MambaProfile;
import ru.lorrevio.client.model.Recipient;

public final class MambaUtils {

    private static final String logTag = MambaUtils.class.getSimpleName();
    /**
     * SimpleDateFormat keeps mutable state while formatting, so its only user,
     * getDateInFormat_dd_mm_yyyy, locks on this instance first.
     */
    private static final SimpleDateFormat dottedDateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private static final Map<String, String[]> stringArrayCache = new HashMap<String, String[]>();

    private MambaUtils() {
    }


    /**
     * True when at least one location provider is currently enabled; a null or empty provider list
     * from the LocationManager is treated as location being off.
     */
    public static boolean isLocationEnabled(final Context context) {
        final LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        final List<String> providers = locationManager.getProviders(true);
        return null != providers && !providers.isEmpty();
    }

    /**
     * Return available provider. May return null if no provider is enabled.
     */
    public static String getBestLocationProvider(final Context context) {
        // An empty Criteria sets no accuracy, power or cost requirement, so any enabled provider
        // qualifies; passing true limits the choice to enabled providers, which is why the result
        // can be null.
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final Criteria criteria = new Criteria();
        final String bestProvider = manager.getBestProvider(criteria, true);

        return bestProvider;
    }

    /**
     * Strings longer than length are cut to their first length - 1 characters plus three dots, so
     * "abcdef" with length 4 gives "abc..."; shorter strings and null come back unchanged. When
     * the string is longer, length must be at least 1, or substring gets a negative end and
     * throws.
     */
    public static String ellipsizeString(String string, int length) {
        return (null != string && string.length() > length)
                ? string.substring(0, length - 1).concat("...")
                : string;
    }

    public static boolean hasTelephony(final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Returns 0 when the URI is empty, matches neither shape below or holds a non-numeric id. With
     * an area parameter, the id is read only when area equals Anketa in any case and userId is
     * present. Without area, the path must contain an access.phtml segment: if oid is present,
     * goto wins over oid, otherwise userId is used.
     */
    public static int guessUserIdFromIntent(final Intent intent) {
        int userId = 0;
        LogHelper.i(logTag, "Open anketa from external link");
        final String dataString = intent.getDataString();
        if (TextUtils.isEmpty(dataString)) {
            LogHelper.e(logTag, "Intent data URI is empty! Finish.");
        } else {
            LogHelper.i(logTag, dataString);
            final Uri intentUri = Uri
                    .parse(dataString);
            final String area = intentUri.getQueryParameter("area");
            try {
                if (null != area) {
                    // When area is present but is not Anketa the id stays 0; the access.phtml path
                    // is only checked when area is absent.
                    if (area.equalsIgnoreCase("Anketa")
                            && intentUri.getQueryParameter("userId") != null) {
                        userId = Integer.valueOf(intentUri.getQueryParameter("userId"));
                    }
                } else {
                    if (intentUri.getPathSegments().contains("access.phtml")) {
                        if (intentUri.getQueryParameter("oid") != null) {
                            if (intentUri.getQueryParameter("goto") != null) {
                                String gotoQuery = intentUri.getQueryParameter("goto");
                                // goto holds a value such as /mb123; every "/mb" is removed before
                                // parsing, giving 123. If what remains is not a number the catch
                                // below leaves 0 and oid is not tried.
                                userId = Integer.valueOf(gotoQuery.replace("/mb", ""));
                            } else {
                                userId = Integer.valueOf(intentUri.getQueryParameter("oid"));
                            }
                        } else if (intentUri.getQueryParameter("userId") != null) {
                            userId = Integer.valueOf(intentUri.getQueryParameter("userId"));
                        }
                    }
                }
            } catch (NumberFormatException e) {
                LogHelper.e(logTag, e.toString());
            }
        }

        return userId;
    }


    /**
     * Returns true if and only if the application has debuggable flag
     */
    public static boolean isDebuggable(final Context context) {
        // Tests the FLAG_DEBUGGABLE bit of the application's flags, which mirrors the manifest's
        // debuggable attribute.
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }



    /**
     * Return date from calendar in format set by user in settings. Or uses mediumDate format for
     * current locale date format.
     */
    public static String getFormattedDate(Context context, Calendar calendar) {
        // Reads the user's date pattern from system settings; null or empty means none was chosen,
        // so the locale's medium date format is used instead.
        String dateFormatString = Settings.System.getString(context.getContentResolver(),
                Settings.System.DATE_FORMAT);
        DateFormat dateFormat;
        if (TextUtils.isEmpty(dateFormatString)) {
            dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
        } else {
            try {
                // The pattern is applied with the default locale, so month and day names follow
                // it; a rejected pattern falls back to the medium format.
                dateFormat = new SimpleDateFormat(dateFormatString);
            } catch (IllegalArgumentException e) {
                // The user-set pattern may be invalid
                LogHelper.d("getFormattedDate", "Got " + e.toString());
                dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
            }
        }
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Return date from calendar in format dd.MM.yyyy
     */
    public static String getDateInFormat_dd_mm_yyyy(Calendar calendar) {
        // Holding the lock keeps concurrent callers from interleaving the shared formatter's
        // calendar updates; day and month are zero-padded to two digits.
        synchronized (dottedDateFormat) {
            return dottedDateFormat.format(calendar.getTime());
        }
    }

    /**
     * Returns the installed versionCode, or 0 if the package manager cannot find this app's own
     * package.
     */
    public static int getAppBuild(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }


    /**
     * Maps a notification type name, compared without regard to case, to a drawable named
     * notice_item plus a suffix and loads it from this app's resources. For example PhotoRejected
     * gives notice_item_comments, while both tech and VipEnded give notice_item_tech. An unmatched
     * name keeps the bare notice_item name.
     */
    public static Drawable decodeNotificationTypeIntoResource(Context ctx, String str) {

        String PREFIX = "notice_item";
        String PHOTO_COMMENTED = "PhotoCommented";
        String PHOTO_REJECTED = "PhotoRejected";
        String VIP_ENDED = "VipEnded";
        String NEWS_ANNOUNCES = "NewsAnnounced";
        String ADVERT_ANNOUNCED = "AdvertAnnounced";
        String APP_REPORTED = "AppReported";
        String SUPPORT_REPORTED = "SupportReported";
        String SUPPORT_REQUESTED = "SupportRequested";
        String EVENT_HAPPENED = "EventHappened";
        String SUPPORT = "support";
        String TECH = "tech";

        int icon_id = 0;

        String icon_name = PREFIX;

        // str must not be null, since equalsIgnoreCase is called on it.
        if (str.equalsIgnoreCase(PHOTO_COMMENTED) ||
                str.equalsIgnoreCase(PHOTO_REJECTED)) {
            icon_name = PREFIX + "_comments";
        } else if (str.equalsIgnoreCase(SUPPORT) ||
                str.equalsIgnoreCase(SUPPORT_REQUESTED) ||
                str.equalsIgnoreCase(SUPPORT_REPORTED)) {
            icon_name = PREFIX + "_support";
        } else if (str.equalsIgnoreCase(APP_REPORTED)) {
            icon_name = PREFIX + "_apps";
        } else if (str.equalsIgnoreCase(TECH)) {
            icon_name = PREFIX + "_tech";
        } else if (str.equalsIgnoreCase(NEWS_ANNOUNCES)) {
            icon_name = PREFIX + "_news";
        } else if (str.equalsIgnoreCase(ADVERT_ANNOUNCED) ||
                str.equalsIgnoreCase(EVENT_HAPPENED)) {
            icon_name = PREFIX + "_actions";
        } else if (str.equalsIgnoreCase(VIP_ENDED)) {
            icon_name = PREFIX + "_tech";
        }

        // getIdentifier returns 0 when no drawable has that name; getDrawable(0) then throws
        // NotFoundException, which the catch turns into a null result.
        icon_id = ctx.getResources().getIdentifier(icon_name, "drawable", ctx.getApplicationInfo().packageName);

        Drawable ret = null;
        try {
            ret = ctx.getResources().getDrawable(icon_id);
        } catch (Resources.NotFoundException e) {
            System.out.println(e);
        }
        return ret;
    }

    /**
     * True when an active network exists and is connected or still connecting; with no active
     * network the result is false.
     */
    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return null != activeNetwork && activeNetwork.isConnectedOrConnecting();
    }


    /**
     * Opens chosen application for sending SMS
     */
    public static void sendSMS(FragmentActivity context, String phoneNumber, String smsText) {

        /* If device don't support telephony we don't send sms */
        if (!hasTelephony(context)) {
            // Without telephony support a toast is shown and the calling activity is finished, so
            // callers must expect it to close.
            Toast.makeText(context, R.string.dont_support_feature, Toast.LENGTH_LONG).show();
            context.finish();
            return;
        }
        LogHelper.d(logTag, "phoneNumber=" + phoneNumber + " ;smsText=" + smsText);

        // Both number and text must be non-empty, otherwise an error toast is shown and the
        // activity finishes; a missing SMS handler below is only logged and leaves the activity
        // open.
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(smsText)) {
            try {
                final Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.putExtra("address", phoneNumber);
                smsIntent.putExtra("sms_body", smsText);
                // The vnd.android-dir/mms-sms type together with the address and sms_body extras
                // asks a messaging app to open its composer prefilled.
                smsIntent.setType("vnd.android-dir/mms-sms");
                context.startActivity(smsIntent);
            } catch (ActivityNotFoundException ex) {
                LogHelper.e(logTag, "", ex);
            }
        } else {
            Toast.makeText(context, R.string.error_unknown_try_begin, Toast.LENGTH_SHORT).show();
            context.finish();
        }
    }


    /**
     * Generate uuid string from device and application info
     */
    public static String getUuid(Context context) {

        // pInfo stays null when the package manager is missing or the lookup fails; both version
        // fields are then left blank.
        PackageInfo pInfo = null;

        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            if (pm != null) {
                pInfo = pm.getPackageInfo(packageName, 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.i(logTag, "Can't get PackageInfo;", e);
        }

        // Builds android|brand|model|release|name|code| with a trailing separator, or
        // android|brand|model|release||| without package info. It depends only on these build and
        // app fields, so devices sharing them get the same string.
        StringBuilder sb = new StringBuilder();
        sb.append("android|");
        sb.append(Build.BRAND).append("|");
        sb.append(Build.MODEL).append("|");
        sb.append(Build.VERSION.RELEASE).append("|");

        if (null != pInfo) {
            sb.append(pInfo.versionName);
        }

        sb.append("|");

        if (null != pInfo) {
            sb.append(String.valueOf(pInfo.versionCode));
        }

        sb.append("|");

        String out = sb.toString();
        LogHelper.i(logTag, "Uuid: " + out);
        return out;
    }

    /**
     * Two nulls are equal, a null and a non-null are not, and otherwise a.equals(b) decides.
     */
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    @SuppressWarnings("deprecation")
    public static void copyToClipboard(Context context, String text) {
        // From Honeycomb on, the content ClipboardManager stores a plain-text ClipData with an
        // empty label; older releases only offer the text ClipboardManager and its setText.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager clipBoard = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("", text);
            clipBoard.setPrimaryClip(clipData);
        } else {
            android.text.ClipboardManager clipBoard = (android.text.ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipBoard.setText(text);
        }
    }

    /**
     * Copies the listed profile fields into a new Recipient; user must not be null.
     */
    public static Recipient createRecepientFromUser(MambaProfile user) {
        Recipient recipient = new Recipient();
        recipient.userId = user.userId;
        recipient.name = user.name;
        recipient.age = user.age;
        recipient.squarePhotoUrl = user.squarePhotoUrl;
        recipient.isOnline = user.isOnline;
        recipient.isOnlineString = user.isOnlineString;
        recipient.lastVisit = user.lastVisit;
        recipient.isDeleted = user.isDeleted;
        return recipient;
    }

    /**
     * Joins with a colon, so load and page2 give load:page2; extractApiMethodKey recovers load.
     */
    public static String appendActionSuffix(String action, String suffix) {
        return action + ":" + suffix;
    }

    public static String extractApiMethodKey(String intentAction) {
        String methodKey = intentAction;
        // Only the text before the first colon is kept, so load:page2:x still yields load, and an
        // action without a colon is returned whole. The action itself must contain no colon for
        // the round trip to hold.
        if (intentAction.contains(":")) {
            int suffixPos = intentAction.indexOf(":");
            methodKey = intentAction.substring(0, suffixPos);
        }
        return methodKey;
    }

    /**
     * Each entry goes in under its key as a Parcelable; a null or empty map yields an empty
     * Bundle, never null.
     */
    public static Bundle convertMapToBundle(Map<String,? extends Parcelable> map) {
        Bundle bundle = new Bundle();
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, ? extends Parcelable> entry : map.entrySet()) {
                bundle.putParcelable(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }
    /**
     * Convert bundle of S, E (S: String, E: extends Parcelable) key-value pairs
     * into a Map<S, E> object.
     */
    public static <V extends Parcelable> Map<String, V> convertBundleToMap(Bundle bundle) {

        Map<String, V> map = new HashMap<String, V>();

        if (bundle != null && !bundle.isEmpty()) {

            for (String key : bundle.keySet()) {

                // The cast to V is unchecked, so a value of another Parcelable type fails with
                // ClassCastException only where the caller reads it as V; a null or empty bundle
                // yields an empty map.
                map.put(key, (V) bundle.getParcelable(key));
            }
        }

        return map;
    }

    /**
     * Same test as isNetworkConnected: true only for an active network that is connected or
     * connecting.
     */
    public static boolean isOnline(Context ctx) {
        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
