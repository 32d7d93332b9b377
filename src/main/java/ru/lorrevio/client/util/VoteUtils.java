package ru.lorrevio.client.util;

import android.content.Context;

import ru.lorrevio.client.MambaApplication;

/**
 * Приглашение оценить приложение (InviteVoteDialog). The first check starts the count; the
 * dialog is offered 3 days later, and 7 days after the user postponed it. Once the user has rated
 * the app it is not offered again.
 */
public final class VoteUtils {

    /**
     * Состояние приглашения. Stored by name in the settings.
     */
    public enum VoteState {
        /**
         * Пользователь ещё не отвечал.
         */
        NONE,
        /**
         * Отложено.
         */
        LATER,
        /**
         * Приложение оценено.
         */
        RATE
    }

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long FIRST_INTERVAL = 3 * DAY;
    private static final long LATER_INTERVAL = 7 * DAY;

    private VoteUtils() {
    }

    /**
     * Пора ли показать приглашение.
     */
    public static boolean isShowVoteDialog(Context context) {
        final SettingsManager settings = MambaApplication.getSettings();
        final VoteState state = settings.getVoteState();
        if (state == VoteState.RATE) {
            return false;
        }

        final long now = System.currentTimeMillis();
        final long lastVoteDate = settings.getLastVoteDate();
        if (lastVoteDate < 0) {
            // The first check only starts the count.
            settings.setLastVoteDate(now);
            settings.commitUpdates();
            return false;
        }

        final long interval = state == VoteState.LATER ? LATER_INTERVAL : FIRST_INTERVAL;
        return now - lastVoteDate >= interval;
    }

    /**
     * Запомнить ответ пользователя; the count restarts from now.
     */
    public static void updateVoteState(Context context, VoteState state) {
        final SettingsManager settings = MambaApplication.getSettings();
        settings.setVoteState(state);
        settings.setLastVoteDate(System.currentTimeMillis());
        settings.setLastVoteAppVersion(MambaUtils.getAppBuild(context));
        settings.commitUpdates();
    }

    /**
     * Сохранить выбранную оценку (1..5 звёзд).
     */
    public static void saveRating(int stars) {
        final SettingsManager settings = MambaApplication.getSettings();
        settings.setRating(stars);
        settings.commitUpdates();
    }
}
