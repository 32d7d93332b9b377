/*
 * Stores app state and reads the user's notification preferences through Android
 * SharedPreferences. Most values live in the private file named mamba and are written through one
 * editor opened in the constructor. Setters therefore only queue changes: getters read the
 * committed file and see nothing new until commitUpdates runs. Notification options come from the
 * default preference file, under keys taken from string resources. Structured values such as
 * products, photo settings and promo responses are stored as JSON strings, and the promo save
 * times drive the staleness checks in PromoUtils.
 */
package ru.lorrevio.client.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.lorrevio.client.R;
import ru.lorrevio.client.api.retrofit.PromoMambaBannerTypeAdapter;
import ru.lorrevio.client.model.Gender;
import ru.lorrevio.client.model.promo.PromoMambaBanner;
import ru.lorrevio.client.model.promo.PromoMambaResponse;
import ru.lorrevio.client.model.promo.PromoUnileadResponse;
import ru.lorrevio.client.model.purchase.MarketProduct;
import ru.lorrevio.client.model.response.v5.LoginResponse;

public class SettingsManager {
    /**
     * Key names for the three unread counters; their getters return 0 when a counter was never
     * stored.
     */
    public static final String NEW_MESSAGES_COUNT = "setting.new.messages.count";
    public static final String NEW_VISITORS_COUNT = "setting.new.visitors.count";
    public static final String NEW_NOTIFICATIONS_COUNT = "setting.new.notifications.count";

    private static final String TAG = SettingsManager.class.getSimpleName();

    /**
     * Private file that holds the account, session, location, product and promo values; every
     * getter reads from it except the notification options.
     */
    private final SharedPreferences prefs;
    /**
     * Default preference file, read for notification options and written only by
     * setNotificationRingtone.
     */
    private final SharedPreferences defaultPrefs;
    /**
     * Single editor shared by every setter of the private file; queued changes reach the file only
     * when it is committed, so one commitUpdates call saves a whole batch.
     */
    private final SharedPreferences.Editor editor;

    /**
     * Used to resolve the string-resource keys of the default preferences.
     */
    private final Context context;

    /**
     * The commit warning is suppressed since the editor stays open for the object's lifetime and
     * is committed through commitUpdates.
     */
    @SuppressLint("CommitPrefEdits")
    public SettingsManager(Context context) {
        this.context = context;
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("mamba", 0);
        editor = prefs.edit();
    }

    /**
     * Only queues the wipe of the private file; on commit Android applies the clear before any
     * puts queued on the same editor, whatever order they were called in, so values set after
     * clear() survive the commit.
     */
    public void clear() {
        editor.clear();
    }

    /**
     * @return не может быть null. Если не существует возвращает пустую строку
     */
    public String getSID() {
        return prefs.getString("sid_key", "");
    }

    public void setSID(String sid) {
        editor.putString("sid_key", sid);
    }

    public boolean isAuth() {
        return prefs.getBoolean("is_auth_key", false);
    }

    public void setAuth(boolean isAuth) {
        editor.putBoolean("is_auth_key", isAuth);
    }

    public String getAuthSecret() {
        return prefs.getString("AUTH_SECRET_KEY", "");
    }

    public void setAuthSecret(String secret) {
        // A null or empty secret is ignored, and the secret stored before stays in place.
        if (!TextUtils.isEmpty(secret)) {
            editor.putString("AUTH_SECRET_KEY", secret);
        }
    }

    public String getLastLogin() {
        return prefs.getString("last_login", "");
    }

    public void setLastLogin(String lastLogin) {
        editor.putString("last_login", lastLogin);
    }


    public int getCurrentServer() {
        return prefs.getInt("server", 0);
    }

    public void setCurrentServer(int sid) {
        editor.putInt("server", sid);
    }

    public String getPartnerId() {
        return prefs.getString("partnerId", "");
    }

    public void setPartnerId(String partnerId) {
        editor.putString("partnerId", partnerId);
    }

    public boolean containsNotice(String controllerName) {
        return prefs.contains("notice_" + controllerName);
    }

    public int getNotice(String controllerName) {
        return prefs.getInt("notice_" + controllerName, 0);
    }


    public int getUserID() {
        return prefs.getInt("userId", 0);
    }

    public void setUserID(int userId) {
        editor.putInt("userId", userId);
    }

    public float getUserBalance() {
        return prefs.getFloat("USER_BALANCE.float", 0f);
    }

    public void setUserBalance(float balance) {
        editor.putFloat("USER_BALANCE.float", balance);
    }

    public long getLastVoteDate() {
        // -1 means no vote date was stored.
        return prefs.getLong("LAST_VOTE_DATE", -1);
    }

    public void setLastVoteDate(long date) {
        editor.putLong("LAST_VOTE_DATE", date);
    }

    public int getLastVoteAppVersion() {
        return prefs.getInt("LAST_VOTE_APP_VERSION", -1);
    }

    public void setLastVoteAppVersion(int buildVersion) {
        editor.putInt("LAST_VOTE_APP_VERSION", buildVersion);
    }

    public VoteUtils.VoteState getVoteState() {
        // Stored by enum name and read back with valueOf, NONE when absent; renaming a constant
        // makes an old stored name throw IllegalArgumentException here.
        return VoteUtils.VoteState.valueOf(prefs.getString("VOTE_STATE", VoteUtils.VoteState.NONE.name()));
    }

    public void setVoteState(VoteUtils.VoteState voteState) {
        editor.putString("VOTE_STATE", voteState.name());
    }

    public GPlusVoteUtils.GPlusVoteState getGPlusVoteState() {
        return GPlusVoteUtils.GPlusVoteState.valueOf(prefs.getString("VOTE_STATE", VoteUtils.VoteState.NONE.name()));
    }

    public void setGPlusVoteState(GPlusVoteUtils.GPlusVoteState voteState) {
        editor.putString("VOTE_STATE", voteState.name());
    }

    /**
     * @return не может быть null. Если не существует возвращает пустую строку
     */
    public String getCurrentUsername() {
        return prefs.getString("username_key", "");
    }

    public void setCurrentUsername(String user) {
        editor.putString("username_key", user);
    }

    public void setCurrentUserAge(int age) {
        editor.putInt("user_age_key", age);
    }

    public int getCurrentUserAge() {
        return prefs.getInt("user_age_key", 0);
    }

    public void setUserGender(Gender gender) {
        // Stored as the enum ordinal, so reordering the Gender constants changes how saved values
        // are read; an absent value maps to the first constant.
        editor.putInt("USER_GENDER_KEY", gender.ordinal());
    }

    public Gender getUserGender() {
        return Gender.values()[prefs.getInt("USER_GENDER_KEY", 0)];
    }

    /**
     * @return не может быть null. Если не существует возвращает пустую строку
     */
    public String getCurrentUserAvatar() {
        return prefs.getString("user_avatar_key", "");
    }

    public void setCurrentUserAvatar(String avatar) {
        editor.putString("user_avatar_key", avatar);
    }

    public boolean hasUserAvatar() {
        return prefs.getBoolean("HAS_USER_AVATAR_KEY", false);
    }

    public void setHasUserAvatar(boolean hasAvatar) {
        editor.putBoolean("HAS_USER_AVATAR_KEY", hasAvatar);
    }

    public boolean isCurrentUsernameStored() {
        // True once a username has been committed, even an empty one, which checking
        // getCurrentUsername for an empty string cannot tell apart.
        return prefs.contains("username_key");
    }

    public boolean isCurrentUserAvatarStored() {
        return prefs.contains("user_avatar_key");
    }

    /**
     * @return не может быть null. Если не существует возвращает пустую строку
     */
    public String getSERPSettings() {
        return prefs.getString("serp_settings_key", "");
    }

    public void setSERPSettings(String settings) {
        editor.putString("serp_settings_key", settings);
    }

    /**
     * @return не может быть null. Если не существует возвращает пустую строку
     */
    public String getSERPFilter() {
        return prefs.getString("serp_filter_key", "");
    }

    public void setSERPFilter(String filter) {
        editor.putString("serp_filter_key", filter);
    }

    public void setCustomServerUrl(String url) {
        editor.putString("custom_server_api_key", url);
    }

    public String getCustomServerUrl() {
        // Falls back to a fixed host name when no URL was stored.
        return prefs.getString("custom_server_api_key", "debug-server.example");
    }


    public void setUserIsVIP(boolean isVIP) {
        editor.putBoolean("user_iv_vip_key", isVIP);
    }

    public boolean isVIPUser() {
        return prefs.getBoolean("user_iv_vip_key", false);
    }

    public void setNewMessagesCount(int count) {
        editor.putInt(NEW_MESSAGES_COUNT, count);
    }

    public void setNewVisitorsCount(int count) {
        editor.putInt(NEW_VISITORS_COUNT, count);
    }

    public void setNewNotificationsCount(int count) {
        editor.putInt(NEW_NOTIFICATIONS_COUNT, count);
    }

    public int getNewMessagesCount() {
        return prefs.getInt(NEW_MESSAGES_COUNT, 0);
    }

    public int getNewVisitorsCount() {
        return prefs.getInt(NEW_VISITORS_COUNT, 0);
    }

    public int getNewNotificationsCount() {
        return prefs.getInt(NEW_NOTIFICATIONS_COUNT, 0);
    }

    public void setNewInVersionAppBuild(String versionName) {
        editor.putString("first_login_str", versionName);
    }


    public String getNewInVersionAppBuild() {
        return prefs.getString("first_login_str", "");
    }

    public void setLastTimeLocationSent(long millis) {
        editor.putLong("LAST_TIME_LOCATION_SENT", millis);
    }

    public long getLastTimeLocationSent() {
        return prefs.getLong("LAST_TIME_LOCATION_SENT", 0);
    }

    public void setTop100Settings(String settings) {
        editor.putString("top100_settings_key", settings);
    }

    public String getTop100Settings() {
        return prefs.getString("top100_settings_key", "");
    }

    public void setDivaEnabled(boolean enabled) {
        editor.putBoolean("IS_DIVA_ENABLED", enabled);
    }

    public boolean isDivaEnabled() {
        return prefs.getBoolean("IS_DIVA_ENABLED", false);
    }

    public void setLocation(final Location location) {

        // A null location leaves the values stored earlier untouched. Coordinates are narrowed to
        // float, about seven significant digits, so a value such as 55.755826 comes back only
        // approximately, off in the sixth decimal place.
        if (editor != null && location != null) {
            editor.putFloat("location_lantitude", (float) location.getLatitude());
            editor.putFloat("location_logitude", (float) location.getLongitude());
            editor.putFloat("LOCATION_ACCURACY", location.getAccuracy());
            editor.putString("location_provider", location.getProvider());
        }
    }

    public Location getLocation() {
        if (null != prefs) {
            final double lantitude = prefs.getFloat("location_lantitude", 0f);
            final double longitude = prefs.getFloat("location_logitude", 0f);
            final String provider = prefs.getString("location_provider", "");
            // A zero latitude or longitude, including the default for a missing key, counts as no
            // stored location and yields null.
            if (lantitude != 0 && longitude != 0) {
                Location location = new Location(provider);
                location.setLatitude(lantitude);
                location.setLongitude(longitude);
                // A missing accuracy reads back as 0 and a missing provider as an empty string.
                location.setAccuracy(prefs.getFloat("LOCATION_ACCURACY", 0f));
                return location;
            }
        }
        return null;
    }

    public void setAccount(String login, String password) {
        editor.putString("ACCOUNT_LOGIN", login);
        // The password is kept by the system's AccountManager only; a copy left here earlier is
        // removed.
        editor.remove("ACCOUNT_PASSWORD");
        editor.putBoolean("ACCOUNT_IS_OAUTH", false);
    }

    public void setAccountOauth() {
        editor.putBoolean("ACCOUNT_IS_OAUTH", true);
    }

    public boolean isAccountOauth() {
        return prefs.getBoolean("ACCOUNT_IS_OAUTH", false);
    }

    public String getAccountLogin() {
        // Null, not an empty string, when no login was stored.
        return prefs.getString("ACCOUNT_LOGIN", null);
    }

    public String getAccountPassword() {
        // Null when absent, which is the case after a committed setAccount call has removed the
        // key.
        return prefs.getString("ACCOUNT_PASSWORD", null);
    }

    public void commitUpdates() {
        // Writes everything queued on the shared editor to disk synchronously, on the calling
        // thread.
        editor.commit();
    }

    public void setChatPlaceCode(int placeCode) {
        editor.putInt("CHAT_PLACE_CODE", placeCode);
    }

    public int getChatPlaceCode() {
        // -1 when no place code was stored.
        return prefs.getInt("CHAT_PLACE_CODE", -1);
    }

    public boolean shouldNotifyMessages() {
        // Notification options are read from the default preference file under resource-defined
        // keys; these three default to enabled.
        return defaultPrefs.getBoolean(context.getString(R.string.preference_type_messages_key), true);
    }

    public boolean shouldNotifyVisitors() {
        return defaultPrefs.getBoolean(context.getString(R.string.preference_type_visitors_key), true);
    }

    public boolean shouldNotifySystem() {
        return defaultPrefs.getBoolean(context.getString(R.string.preference_type_system_key), true);
    }

    public int getNotificationTimeout() {
        // The value is stored as text and parsed here; a missing value gives 60, and a non-numeric
        // one is logged and also gives 60.
        final String timeoutStr = defaultPrefs.getString(context.getString(R.string.preference_common_timeout_key), "60");
        try {
            return Integer.parseInt(timeoutStr);
        } catch (NumberFormatException e) {
            LogHelper.e(TAG, "getNotificationTimeout", e);
            return 60;
        }
    }

    public boolean isNotificationNighttimeEnabled() {
        return defaultPrefs.getBoolean(context.getString(R.string.preference_common_nighttime_key), false);
    }

    public int getNotificationNighttimeStartHours() {
        // All four nighttime bounds default to 0, so an unset window starts and ends at 00:00.
        return defaultPrefs.getInt(context.getString(R.string.preference_common_nighttime_from_hour_key), 0);
    }

    public int getNotificationNighttimeStartMinutes() {
        return defaultPrefs.getInt(context.getString(R.string.preference_common_nighttime_from_minute_key), 0);
    }

    public int getNotificationNighttimeEndHours() {
        return defaultPrefs.getInt(context.getString(R.string.preference_common_nighttime_to_hour_key), 0);
    }

    public int getNotificationNighttimeEndMinutes() {
        return defaultPrefs.getInt(context.getString(R.string.preference_common_nighttime_to_minute_key), 0);
    }

    public void setLastNotificationTime(long millis) {
        editor.putLong("LAST_NOTIFICATION_TIME", millis);
    }

    public long getLastNotificationTime() {
        return prefs.getLong("LAST_NOTIFICATION_TIME", 0);
    }

    public boolean shouldUseNotificationLight() {
        return defaultPrefs.getBoolean(context.getString(R.string.preference_advanced_light_key), true);
    }

    public boolean shouldUseNotificationVibro() {
        return defaultPrefs.getBoolean(context.getString(R.string.preference_advanced_vibro_key), true);
    }

    public boolean shouldUseNotificationSound() {
        return defaultPrefs.getBoolean(context.getString(R.string.preference_advanced_sound_key), true);
    }

    public String getNotificationRingtone() {
        return defaultPrefs.getString(context.getString(R.string.preference_advanced_ringtone_key), "");
    }

    public void setNotificationRingtone(String uri) {
        // Commits at once through its own editor on the default file, apart from commitUpdates and
        // the shared editor.
        defaultPrefs.edit().putString(context.getString(R.string.preference_advanced_ringtone_key), uri).commit();
    }

    public void setProducts(final List<MarketProduct> products) {
        if (products == null) {
            // An empty string stands for no products, which getProducts turns into null.
            editor.putString("MARKET_PRODUCTS", "");
        } else {
            try {
                final JSONArray array = new JSONArray();
                for (final MarketProduct product : products) {
                    // If any product fails to serialize, nothing is queued and the list stored
                    // earlier stays.
                    array.put(product.getJson());
                }
                editor.putString("MARKET_PRODUCTS", array.toString());
            } catch (JSONException e) {
                LogHelper.e(TAG, "setProducts", e);
            }
        }
    }

    /**
     * Returns the products whose subscription flag equals the argument, for example only
     * subscriptions when true. Null means nothing was stored or the JSON could not be read; an
     * empty list means no stored product matched.
     */
    public List<MarketProduct> getProducts(boolean subscription) {
        final String jsonStr = prefs.getString("MARKET_PRODUCTS", "");

        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        try {
            List<MarketProduct> products = new ArrayList<MarketProduct>();

            JSONArray array = new JSONArray(jsonStr);

            final int count = array.length();
            for (int i = 0; i < count; ++i) {
                final MarketProduct product = new MarketProduct(array.getJSONObject(i));

                if (subscription && product.isSubscription || !subscription && !product.isSubscription) {
                    products.add(product);
                }
            }

            return products;
        } catch (JSONException e) {
            LogHelper.e(TAG, "getProducts", e);
        }

        return null;
    }

    public void setPhotoSettings(LoginResponse.SettingsLogin.PhotoSettings photoSettings) {
        final Gson gson = new Gson();
        // Serialized with plain Gson; getPhotoSettings reads it back into the same class.
        final String jsonString = gson.toJson(photoSettings);
        editor.putString("PHOTO_SETTINGS_KEY", jsonString);
    }

    public LoginResponse.SettingsLogin.PhotoSettings getPhotoSettings() {
        final String jsonString = prefs.getString("PHOTO_SETTINGS_KEY", "");
        LoginResponse.SettingsLogin.PhotoSettings photoSettings = null;
        // An absent key yields null.
        if (!jsonString.equals("")) {
            final Gson gson = new Gson();
            photoSettings = gson.fromJson(jsonString, LoginResponse.SettingsLogin.PhotoSettings.class);
        }
        return photoSettings;
    }

    public void setPromoUnilead(String promoJson) {
        editor.putString("PROMO_UNILEAD", promoJson);
        // A save time of 0 marks the cache as empty: getPromoUnilead then returns null and
        // PromoUtils treats the cache as stale.
        editor.putLong("PROMO_UNILEAD_TIME", TextUtils.isEmpty(promoJson) ? 0 : System.currentTimeMillis());
    }

    public PromoUnileadResponse getPromoUnilead() {
        // Returns null unless Unilead is enabled, a save time is set and JSON is stored.
        if (PromoUtils.isUnileadEnabled() && getPromoUnileadTime() > 0) {
            String promoJson = prefs.getString("PROMO_UNILEAD", null);
            if (!TextUtils.isEmpty(promoJson)) {
                Gson gson = new Gson();
                try {
                    return gson.fromJson(promoJson, PromoUnileadResponse.class);
                } catch (Throwable ignored) {
                    // stored json can't be parsed, so mark it as outdated
                    editor.putLong("PROMO_UNILEAD_TIME", 0);
                    // This commit also writes any other changes pending on the shared editor.
                    editor.commit();
                }
            }
        }
        return null;
    }

    public long getPromoUnileadTime() {
        return prefs.getLong("PROMO_UNILEAD_TIME", 0);
    }

    public void setPromoMamba(PromoMambaResponse promoMambaResponse) {
        // Null, an API error or a missing banner list clears the cached JSON and zeroes its time,
        // so getPromoMamba returns null afterwards.
        if (promoMambaResponse == null || promoMambaResponse.isApiError() || promoMambaResponse.banners == null) {
            editor.putString("PROMO_MAMBA", "");
            editor.putLong("PROMO_MAMBA_TIME", 0);
        } else {
            // Banners are written through PromoMambaBannerTypeAdapter, and getPromoMamba registers
            // the same adapter when reading.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(PromoMambaBanner.class, new PromoMambaBannerTypeAdapter())
                    .create();
            editor.putString("PROMO_MAMBA", gson.toJson(promoMambaResponse));
            editor.putLong("PROMO_MAMBA_TIME", System.currentTimeMillis());
        }
    }

    public PromoMambaResponse getPromoMamba() {
        if (PromoUtils.isMambaEnabled() && getPromoMambaTime() > 0) {
            String promoJson = prefs.getString("PROMO_MAMBA", null);
            if (!TextUtils.isEmpty(promoJson)) {
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(PromoMambaBanner.class, new PromoMambaBannerTypeAdapter())
                        .create();
                try {
                    return gson.fromJson(promoJson, PromoMambaResponse.class);
                } catch (Throwable ignored) {
                    // stored json can't be parsed, so mark it as outdated
                    editor.putLong("PROMO_MAMBA_TIME", 0);
                    // As in the Unilead case, this commit flushes every change pending on the
                    // shared editor, not just the reset time.
                    editor.commit();
                }
            }
        }
        return null;
    }

    public long getPromoMambaTime() {
        return prefs.getLong("PROMO_MAMBA_TIME", 0);
    }

    public void setRating(int stars) {
        editor.putInt("rating_key", stars);
    }

    public int getRating() {
        // -1 when no rating was stored.
        return prefs.getInt("rating_key", -1);
    }

    public void setGPlusRating(final boolean isGPlusRating) {
        editor.putBoolean("rating_gplus_key", isGPlusRating);
    }

    public boolean getGPlusRating() {
        return prefs.getBoolean("rating_gplus_key", false);
    }

    /**
     * Возвращает версию кэша событий
     */
    public String getEventsCacheVersion() {
        // Null when no version was stored.
        return prefs.getString("events_cache_version", null);
    }

    /**
     * Устанавливаем версию кэша событий
     */
    public void setEventsCacheVersion(final String cacheVersion) {
        editor.putString("events_cache_version", cacheVersion);
    }

    /**
     * Возвращает таймштамп кэша событий
     */
    public long getEventsCacheTimeStamp() {
        // 0 when no timestamp was stored.
        return prefs.getLong("events_cache_timestamp", 0);
    }

    /**
     * Устанавливает таймштамп кэша событий
     */
    public void setEventsCacheTimestamp(final long timeStamp) {
        editor.putLong("events_cache_timestamp", timeStamp);
    }

}
