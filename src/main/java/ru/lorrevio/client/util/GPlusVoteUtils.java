package ru.lorrevio.client.util;

import android.content.Context;

import ru.lorrevio.client.MambaApplication;

/**
 * Приглашение поставить +1 в Google Play (GPlusRateActivity). The count starts with
 * {@link #setDefaultDate(Context)}; the screen is offered 7 days later and again 7 days after
 * "later", until the user has given +1.
 */
public final class GPlusVoteUtils {

    /**
     * Состояние приглашения. It shares the stored vote state with VoteUtils.VoteState, so the names
     * of the two enums are the same.
     */
    public enum GPlusVoteState {
        NONE,
        LATER,
        RATE
    }

    private static final long INTERVAL = 7L * 24 * 60 * 60 * 1000;

    private GPlusVoteUtils() {
    }

    /**
     * Пора ли показать приглашение.
     */
    public static boolean isShowVoteDialog(Context context) {
        final SettingsManager settings = MambaApplication.getSettings();
        if (settings.getGPlusRating() || settings.getGPlusVoteState() == GPlusVoteState.RATE) {
            return false;
        }
        final long lastVoteDate = settings.getLastVoteDate();
        return lastVoteDate >= 0 && System.currentTimeMillis() - lastVoteDate >= INTERVAL;
    }

    /**
     * Начать отсчёт с текущего момента.
     */
    public static void setDefaultDate(Context context) {
        final SettingsManager settings = MambaApplication.getSettings();
        settings.setLastVoteDate(System.currentTimeMillis());
        settings.commitUpdates();
    }

    /**
     * Запомнить ответ пользователя; the count restarts from now.
     */
    public static void updateVoteState(Context context, GPlusVoteState state) {
        final SettingsManager settings = MambaApplication.getSettings();
        settings.setGPlusVoteState(state);
        settings.setLastVoteDate(System.currentTimeMillis());
        settings.setLastVoteAppVersion(MambaUtils.getAppBuild(context));
        settings.commitUpdates();
    }

    /**
     * Пользователь поставил +1.
     */
    public static void saveGPlusRate() {
        final SettingsManager settings = MambaApplication.getSettings();
        settings.setGPlusRating(true);
        settings.commitUpdates();
    }
}
