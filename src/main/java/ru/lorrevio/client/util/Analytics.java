/*
 * Gates calls into three analytics SDKs (InMobi, Mobile App Tracker and Flurry) behind a lazily
 * created process-wide singleton. init must run first: it keeps the application context and reads
 * each service's identifiers from string resources. Every later method checks the matching enabled
 * predicate, so a service whose resource string is empty is skipped without error. InMobi is
 * initialized once in init, MAT builds a new tracker for each event, and Flurry sessions use the
 * context the caller passes in.
 */
package ru.lorrevio.client.util;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.inmobi.analytics.InMobiAnalytics;
import com.inmobi.commons.InMobi;
import com.mobileapptracker.MobileAppTracker;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;

/**
 * Логика работы с аналитичскими платформами.
 */
public class Analytics {

    /**
     * Volatile, so the unlocked first read in getInstance sees a fully built object that another
     * thread published.
     */
    private static volatile Analytics instance;

    /**
     * Application context rather than the caller's, so the singleton does not hold on to an
     * Activity; it is null until init runs.
     */
    private Context context;
    /**
     * Before init all four identifiers are null, which TextUtils.isEmpty treats as empty, so every
     * call is then a no-op.
     */
    private String inmobiAppId;
    private String matAdvertiserId;
    private String matConversionKey;
    private String flurryKey;

    private Analytics() {
    }


    /**
     * Double-checked locking: the local copy saves a second volatile read on the fast path, and
     * the recheck inside the lock stops two threads from each creating an instance.
     */
    public static Analytics getInstance() {
        Analytics o = instance;
        if (o == null) {
            synchronized (Analytics.class) {
                o = instance;
                if (o == null) {
                    o = new Analytics();
                    instance = o;
                }
            }
        }
        return o;
    }

    /**
     * Обязательная инициализация
     */
    public void init(Context ctx) {
        context = ctx.getApplicationContext();

        inmobiAppId = context.getString(R.string.inmobi_app_id);

        matAdvertiserId = context.getString(R.string.mat_advertiser_id);
        matConversionKey = context.getString(R.string.mat_conversion_key);

        flurryKey = context.getString(R.string.flurry_key);

        // InMobi's static API is initialized here because startSession and trackRegistrationEvent
        // call it directly.
        if (isInMobiEnabled()) {
            InMobi.initialize(context, inmobiAppId);
        }
    }

    /**
     * Платформа MAT
     */
    public void trackInstall() {
        if (isMatEnabled()) {
            MobileAppTracker mat = createMobileAppTracker();
            mat.trackInstall();
        }
    }

    /**
     * Платформа inmobi.
     */
    public void startSession() {
        if (isInMobiEnabled()) {
            InMobiAnalytics.startSession(context);
        }
    }

    /**
     * Платформа inmobi.
     */
    public void endSession() {
        if (isInMobiEnabled()) {
            InMobiAnalytics.endSession();
        }
    }

    /**
     * Трекинг события регистрации
     */
    public void trackRegistrationEvent() {
        // The same event name goes to both MAT and InMobi, and each is sent only if its own
        // identifiers are present.
        if (isMatEnabled()) {
            MobileAppTracker mat = createMobileAppTracker();
            mat.trackAction("reg_ok");
        }

        if (isInMobiEnabled()) {
            InMobiAnalytics.reportCustomGoal("reg_ok");
        }
    }

    /**
     * Платформа Flurry
     */
    public void startFlurrySession(Context ctx) {
        // Unlike startSession, this uses the passed context, not the stored one.
        if (isFlurryEnabled()) {
            FlurryAgent.onStartSession(ctx, flurryKey);
        }
    }

    /**
     * Платформа flurry.
     */
    public void endFlurrySession(Context ctx) {
        if (isFlurryEnabled()) {
            FlurryAgent.onEndSession(ctx);
        }
    }

    /**
     * Включен ли сервис InMobi.
     * Сервис включен, если указан идентификатор.
     */
    private boolean isInMobiEnabled() {
        return !TextUtils.isEmpty(inmobiAppId);
    }

    /**
     * Включен ли Mobile App Tracker.
     * Сервис включен, если указаны идентификаторы.
     */
    private boolean isMatEnabled() {
        // MAT needs both values, so one empty string turns it off.
        return !TextUtils.isEmpty(matAdvertiserId) && !TextUtils.isEmpty(matConversionKey);
    }

    /**
     * Включен ли сервис Flurry.
     * Сервис включен, если указан ключ
     */
    private boolean isFlurryEnabled() {
        return !TextUtils.isEmpty(flurryKey);
    }

    private MobileAppTracker createMobileAppTracker() {
        MobileAppTracker mat = new MobileAppTracker(context, matAdvertiserId, matConversionKey);

        // In debug builds duplicates are allowed and SDK debug mode is on, so repeated test
        // installs and actions are still recorded.
        if (MambaApplication.IS_DEBUG) {
            mat.setAllowDuplicates(true);
            mat.setDebugMode(true);
        }

        return mat;
    }


}
