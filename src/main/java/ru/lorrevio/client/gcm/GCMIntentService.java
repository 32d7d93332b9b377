package ru.lorrevio.client.gcm;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.List;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.service.DataService;
import ru.lorrevio.client.ui.activity.ChatActivity;
import ru.lorrevio.client.ui.activity.MessagesActivity;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.MambaUtils;
import ru.lorrevio.client.util.NotificationUtils;
import ru.lorrevio.client.util.SettingsManager;

/**
 * Receives GCM pushes and relays registration changes to the server through DataService.
 */
public class GCMIntentService extends GCMBaseIntentService {

    private static final String logTag = GCMIntentService.class.getSimpleName();

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Every step below reads this bundle; a push is filtered by recipientId before any counter
        // or notification is touched.
        final Bundle extra = intent.getExtras();
        LogHelper.d(logTag, "onMessage();");

        if(MambaUtils.isDebuggable(context)) {
            // Эти логи только для дебаг-сборки
            for(String key : extra.keySet()) {
                LogHelper.d(logTag,"key: " + key + "; value: " + extra.get(key));
            }
        }

        // Проверяем, что сообщение для текущего пользователя
        if (!isForCurrentUser(extra)) {
            LogHelper.d(logTag, "Message is not for current user");
            return;
        }

        final SettingsManager settings = MambaApplication.getSettings();

        final String type = extra.getString("type");
        // A missing unreadCount is stored as 0 for whichever counter the type selects.
        String unreadCountStr =  extra.getString("unreadCount");
        int msgCount = unreadCountStr != null ? Integer.parseInt(unreadCountStr) : 0;

        // The broadcast or notification depends on which screen is in front, but the unread count
        // is stored in every case.
        if ("message".equals(type)) {

            if (isActivityOnTop(ChatActivity.class.getName())) {

                LogHelper.d(logTag, "ChatActivity is active - sending broadcast");
                Intent chatIntent = new Intent("api.method.chat.update.action").putExtras(extra);
                LocalBroadcastManager.getInstance(this).sendBroadcast(chatIntent);

            } else if (isActivityOnTop(MessagesActivity.class.getName())) {

                LogHelper.d(logTag, "MessagesActivity is active - sending broadcast");
                Intent messagesIntent = new Intent("messages.update.new.messages").putExtras(extra);
                LocalBroadcastManager.getInstance(this).sendBroadcast(messagesIntent);

            } else {

                NotificationUtils.showChatNotification(context, extra);

            }

            settings.setNewMessagesCount(msgCount);

        } else if ("notification".equals(type)) {

            LogHelper.d(logTag, "onMessage - notification");
            NotificationUtils.showGeneralNotification(context, extra);

            settings.setNewNotificationsCount(msgCount);

        } else if ("visit".equals(type)) {

            LogHelper.d(logTag, "onMessage - visit");
            NotificationUtils.showVisitorNotification(context, extra);

            settings.setNewVisitorsCount(msgCount);
        }

        // Runs for every push that passes the recipient check, including types that none of the
        // branches handle.
        settings.commitUpdates();

    }

    /**
     * Проверяет, что сообщение адрессовано текущему пользователю
     * @param extra
     * @return {boolean}
     */
    private boolean isForCurrentUser(Bundle extra) {
        int currentUserID = MambaApplication.getSettings().getUserID();
        // Код пользователя, для которого пришло сообщение
        int msgForUserID = 0;
        // A missing or non-numeric recipientId leaves 0, so such a push is accepted only when the
        // stored user id is also 0.
        try {
            msgForUserID = Integer.parseInt(extra.getString("recipientId"));
        } catch (NumberFormatException e) {
            LogHelper.d(logTag, e.toString());
        }
        return currentUserID == msgForUserID;
    }

    /**
     * Проверяет, является ли {@param activityName} активной
     * @param activityName
     * @return {boolean}
     */
    private boolean isActivityOnTop(String activityName) {

        boolean isTop = false;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Only the frontmost task is requested, and its top activity class name is compared
        // ignoring case.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

        // If no task is reported the answer is false, so the push falls through to a notification.
        if (taskInfo.size() > 0) {

            String activeActivityName = taskInfo.get(0).topActivity.getClassName();
            LogHelper.d(logTag, "CURRENT Activity ::" + activeActivityName);
            isTop = activeActivityName.equalsIgnoreCase(activityName);

        }
        return isTop;
    }

    @Override
    protected void onError(Context context, String errorId) {
        LogHelper.d(logTag, "onError(); errorId: " + errorId);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        LogHelper.d(logTag, "onRegistered(); registrationId: " + registrationId);
        registerDeviceOnServer(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        LogHelper.d(logTag, "onUnregistered(); registrationId: " + registrationId);
        unregisterDeviceOnServer(context);
    }

    /**
     * Регистрация на сервере
     */
    public static void registerDeviceOnServer(Context context, String registrationId) {
        LogHelper.d(logTag, "registerDeviceOnServer(); registrationId: " + registrationId);
        // The request itself is made in DataService; the token goes under "token" with the
        // operation "subscribe".
        Intent service = new Intent(context, DataService.class);
        Bundle postParams = new Bundle();
        postParams.putString("token", registrationId);
        postParams.putString("operation", "subscribe");
        service.putExtra("bundle_post", postParams);
        service.setAction("api.method.push.post.action");
        context.startService(service);
    }

    /**
     * Удаление с сервера
     */
    public static void unregisterDeviceOnServer(Context context) {
        LogHelper.d(logTag, "unregisterDeviceOnServer()");
        Intent i = new Intent(context, DataService.class);
        Bundle postParams = new Bundle();
        // Sends the token that GCMRegistrar still holds, not the id passed to onUnregistered.
        final String registrationId = GCMRegistrar.getRegistrationId(context);
        postParams.putString("token", registrationId);
        postParams.putString("operation", "unsubscribe");
        i.putExtra("bundle_post", postParams);
        i.setAction("api.method.push.post.action");
        context.startService(i);
    }

}
