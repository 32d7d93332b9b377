/*
 * Builds and posts the app's system notifications for chat messages, visitors, system pushes and
 * photo upload progress. Each push entry point returns early when its input is null or the user's
 * setting for that type is off, then picks the screen to open and hands the title, text, unread
 * number and intent to the shared show path. That path sets the intent flags, builds the
 * notification and applies sound, vibration and light. The last signal time is read and written in
 * SettingsManager, so a notification that signals starts the quiet timeout for the pushes after
 * it.
 */
package ru.lorrevio.client.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.Calendar;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.model.Recipient;
import ru.lorrevio.client.model.push.PushMessageArray;
import ru.lorrevio.client.ui.activity.ChatActivity;
import ru.lorrevio.client.ui.activity.HitListActivity;
import ru.lorrevio.client.ui.activity.MessagesActivity;
import ru.lorrevio.client.ui.activity.MyProfileActivity;
import ru.lorrevio.client.ui.activity.NotificationsFeedActivity;
import ru.lorrevio.client.ui.fragment.hitList.PagerHitListFragment;

/**
 * Системные уведомления: пуши (сообщения, гости, системные) и загрузка фото.
 * <p>
 * Push extras read here: "userId" - sender of a chat message, "name" - sender name, "title" and
 * "message" - texts, "unreadCount" - unread count. The user's push settings apply: a type that is
 * switched off shows nothing, and during the night time or within the timeout after the last
 * signal a notification comes without sound, vibration and light.
 */
public final class NotificationUtils {

    /**
     * Сообщения. ChatFragment cancels it when the chat with new messages is opened.
     */
    public static final int NOTIFICATION_ID_MESSAGES = 100500;
    /**
     * Each push type has its own id; posting again under an id replaces that notification instead
     * of adding one more.
     */
    private static final int NOTIFICATION_ID_VISITORS = 100501;
    private static final int NOTIFICATION_ID_SYSTEM = 100502;
    /**
     * Загрузка фото; PhotoUploadService uses the same id.
     */
    public static final int NOTIFICATION_ID_PHOTO_UPLOAD = 4369;

    /**
     * While halving the photo, decodeThumbnail stops before either side would drop below this, so
     * the smaller side of a large photo ends between this size and twice it.
     */
    private static final int THUMBNAIL_SIZE = 128;

    private NotificationUtils() {
    }

    /**
     * Новое сообщение в чате. Opens the chat with the sender, or the messages when the push names no
     * sender.
     */
    public static void showChatNotification(Context context, Bundle extra) {
        final SettingsManager settings = MambaApplication.getSettings();
        if (extra == null || !settings.shouldNotifyMessages()) {
            return;
        }

        // A missing or non-numeric id parses to 0, which sends the tap to the messages screen.
        final int senderId = parseInt(extra.getString("userId"));
        final String name = extra.getString("name");
        final Intent intent;
        if (senderId > 0) {
            final Recipient recipient = new Recipient();
            recipient.userId = senderId;
            recipient.name = name;
            intent = new Intent(context, ChatActivity.class);
            intent.putExtra("anketa.data.key", recipient);
            intent.putExtra("EXTRA_FROM_PUSH", true);
            intent.putExtra("EXTRA_IS_APP_RUNNING", false);
        } else {
            intent = new Intent(context, MessagesActivity.class);
            intent.setAction("from.push.action");
        }

        // The sender's name is the title when present; otherwise the push title, and when that is
        // empty too, the messages label.
        final String title = TextUtils.isEmpty(name)
                ? getText(context, extra, "title", R.string.preference_type_messages) : name;
        // A missing unread count parses to 0, and show then sets no number.
        show(context, NOTIFICATION_ID_MESSAGES, title, extra.getString("message"),
                parseInt(extra.getString("unreadCount")), intent);
    }

    /**
     * Несколько новых сообщений одним уведомлением, a line per message. Opens the chat when all
     * messages come from one sender, otherwise the messages.
     */
    public static void showMessageNotification(Context context, PushMessageArray pushMessageArray) {
        if (pushMessageArray == null || !MambaApplication.getSettings().shouldNotifyMessages()) {
            return;
        }

        final NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        PushMessageArray.PushMessage sender = null;
        // Starts false for an empty array, so sender stays null only when singleSender is false
        // and the null sender is never read below.
        boolean singleSender = !pushMessageArray.messages.isEmpty();
        for (PushMessageArray.PushMessage message : pushMessageArray.messages) {
            style.addLine(TextUtils.isEmpty(message.senderName)
                    ? message.senderMessage : message.senderName + ": " + message.senderMessage);
            if (sender == null) {
                sender = message;
            } else if (sender.anketaId != message.anketaId) {
                singleSender = false;
            }
        }

        final Intent intent;
        if (singleSender && sender.anketaId > 0) {
            final Recipient recipient = new Recipient();
            // The sender's anketaId fills both userId and anketaId of the recipient.
            recipient.userId = sender.anketaId;
            recipient.anketaId = sender.anketaId;
            recipient.name = sender.senderName;
            intent = new Intent(context, ChatActivity.class);
            intent.putExtra("anketa.data.key", recipient);
            intent.putExtra("EXTRA_FROM_PUSH", true);
            intent.putExtra("EXTRA_IS_APP_RUNNING", false);
        } else {
            intent = new Intent(context, MessagesActivity.class);
            intent.setAction("from.push.action");
        }

        final String title = TextUtils.isEmpty(pushMessageArray.header)
                ? context.getString(R.string.preference_type_messages) : pushMessageArray.header;
        // The collapsed text is the first message in the same "name: text" form as the lines; for
        // an empty array it is null and show falls back to the title.
        final String text = sender == null ? null
                : TextUtils.isEmpty(sender.senderName) ? sender.senderMessage
                : sender.senderName + ": " + sender.senderMessage;
        // Without this the expanded inbox view would have no title.
        style.setBigContentTitle(title);
        show(context, NOTIFICATION_ID_MESSAGES, title, text, pushMessageArray.newCount, intent, style);
    }

    /**
     * Системное уведомление. Opens the notifications feed.
     */
    public static void showGeneralNotification(Context context, Bundle extra) {
        if (extra == null || !MambaApplication.getSettings().shouldNotifySystem()) {
            return;
        }
        final Intent intent = new Intent(context, NotificationsFeedActivity.class);
        show(context, NOTIFICATION_ID_SYSTEM,
                getText(context, extra, "title", R.string.preference_type_system),
                extra.getString("message"), parseInt(extra.getString("unreadCount")), intent);
    }

    /**
     * Новые гости. Opens the visitors list.
     */
    public static void showVisitorNotification(Context context, Bundle extra) {
        if (extra == null || !MambaApplication.getSettings().shouldNotifyVisitors()) {
            return;
        }
        final Intent intent = new Intent(context, HitListActivity.class);
        // The enum name selects the HITLIST screen of the pager.
        intent.putExtra("EXTRA_PAGER_SCREEN", PagerHitListFragment.PagerScreen.HITLIST.name());
        show(context, NOTIFICATION_ID_VISITORS,
                getText(context, extra, "title", R.string.preference_type_visitors),
                extra.getString("message"), parseInt(extra.getString("unreadCount")), intent);
    }

    /**
     * Ход загрузки главного фото. A silent notification that opens the own profile.
     *
     * @param message  текст
     * @param filePath загружаемый файл; its thumbnail is shown when given
     */
    public static void showPhotoUploadNotification(Context context, String message, String filePath) {
        final Intent intent = new Intent(context, MyProfileActivity.class);
        intent.putExtra("EXTRA_PAGER_SCREEN", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Defaults of 0 and no call to applySignals keep upload updates silent and leave the last
        // signal time unchanged, so uploads never start the quiet timeout.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_push)
                .setContentTitle(context.getString(R.string.photo_uploading_title))
                .setContentText(message)
                .setTicker(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setDefaults(0)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID_PHOTO_UPLOAD, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Null for an empty path or a file that cannot be decoded; the notification then has no
        // large icon.
        final Bitmap thumbnail = decodeThumbnail(filePath);
        if (thumbnail != null) {
            builder.setLargeIcon(thumbnail);
        }

        // The fixed id makes each progress update replace the previous one.
        getManager(context).notify(NOTIFICATION_ID_PHOTO_UPLOAD, builder.build());
    }

    /**
     * Убрать все уведомления приложения.
     */
    public static void clearAllNotification(Context context) {
        // A null context is ignored rather than failing.
        if (context != null) {
            getManager(context).cancelAll();
        }
    }

    private static void show(Context context, int id, String title, String text, int number, Intent intent) {
        // With empty text the expanded view shows the title, matching the collapsed content.
        final String content = TextUtils.isEmpty(text) ? title : text;
        show(context, id, title, text, number, intent, new NotificationCompat.BigTextStyle().bigText(content));
    }

    private static void show(Context context, int id, String title, String text, int number, Intent intent,
                             NotificationCompat.Style style) {
        // The flags are added to the caller's intent object itself; CLEAR_TOP brings an existing
        // instance of the target activity forward and closes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final String content = TextUtils.isEmpty(text) ? title : text;

        // The request code is the notification id, so each type keeps its own pending intent, and
        // FLAG_UPDATE_CURRENT puts the newest extras into it, e.g. the latest sender for the
        // messages id.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_push)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setStyle(style)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Zero, including a missing or bad count, shows no number.
        if (number > 0) {
            builder.setNumber(number);
        }
        // Must run before build, since it sets defaults and sound on the builder.
        applySignals(builder);

        getManager(context).notify(id, builder.build());
    }

    /**
     * Звук, вибрация и свет по настройкам. They are left out at night and within the timeout after
     * the last signal.
     */
    private static void applySignals(NotificationCompat.Builder builder) {
        final SettingsManager settings = MambaApplication.getSettings();
        final long now = System.currentTimeMillis();
        // The timeout is in seconds; e.g. with 30 s and a last signal at 12:00:00, a push at
        // 12:00:20 gives 20,000 < 30,000 ms and stays silent.
        final boolean silent = isNighttime(settings)
                || now - settings.getLastNotificationTime() < settings.getNotificationTimeout() * 1000L;

        // A silent notification keeps defaults of 0: no sound, vibration or light.
        int defaults = 0;
        if (!silent) {
            if (settings.shouldUseNotificationLight()) {
                defaults |= NotificationCompat.DEFAULT_LIGHTS;
            }
            if (settings.shouldUseNotificationVibro()) {
                defaults |= NotificationCompat.DEFAULT_VIBRATE;
            }
            if (settings.shouldUseNotificationSound()) {
                final String ringtone = settings.getNotificationRingtone();
                // An empty ringtone setting means the system default sound; otherwise the stored
                // URI is played.
                if (TextUtils.isEmpty(ringtone)) {
                    defaults |= NotificationCompat.DEFAULT_SOUND;
                } else {
                    builder.setSound(Uri.parse(ringtone));
                }
            }
            // Only signalling notifications move the last signal time, so silent ones never extend
            // the timeout; it still moves when all three signals are switched off.
            settings.setLastNotificationTime(now);
            settings.commitUpdates();
        }
        builder.setDefaults(defaults);
    }

    /**
     * Ночное время: from the start time to the end time, possibly over midnight.
     */
    private static boolean isNighttime(SettingsManager settings) {
        if (!settings.isNotificationNighttimeEnabled()) {
            return false;
        }
        final Calendar calendar = Calendar.getInstance();
        // Times are compared as minutes since midnight.
        final int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        final int start = settings.getNotificationNighttimeStartHours() * 60
                + settings.getNotificationNighttimeStartMinutes();
        final int end = settings.getNotificationNighttimeEndHours() * 60
                + settings.getNotificationNighttimeEndMinutes();
        // When start is after end the window wraps midnight: with 23:00 (1380) to 07:00 (420),
        // 01:30 (90) is night because 90 < 420. Equal start and end gives an empty window, so it
        // is never night.
        if (start <= end) {
            return now >= start && now < end;
        }
        return now >= start || now < end;
    }

    private static Bitmap decodeThumbnail(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass reads the size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // A missing or undecodable file leaves the size non-positive, so no thumbnail is made.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // For 1000x800, sizes 500x400 and 250x200 both stay at or above 128, but 125 would not, so
        // the sample size is 4 and the thumbnail is about 250x200.
        while (options.outWidth / (sampleSize * 2) >= THUMBNAIL_SIZE
                && options.outHeight / (sampleSize * 2) >= THUMBNAIL_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * An empty value falls back to the default string as well as a missing one.
     */
    private static String getText(Context context, Bundle extra, String key, int defaultResId) {
        final String text = extra.getString(key);
        return TextUtils.isEmpty(text) ? context.getString(defaultResId) : text;
    }

    /**
     * Surrounding spaces are trimmed, so " 5 " gives 5; empty, null or non-numeric input gives 0
     * instead of an exception.
     */
    private static int parseInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
