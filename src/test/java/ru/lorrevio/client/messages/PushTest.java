package ru.lorrevio.client.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.model.Recipient;
import ru.lorrevio.client.ui.activity.ChatActivity;
import ru.lorrevio.client.ui.activity.PushPreferenceActivity;
import ru.lorrevio.client.ui.activity.PushTestActivity;
import ru.lorrevio.client.util.SettingsManager;
import standin.server.Member;

public class PushTest extends MailTest {

    /**
     * JUnit 4 builds a new instance for each test method, so these members are created anew for
     * every test.
     */
    private final Member anna = Mail.member("anna", "Анна", "F");
    private final Member boris = Mail.member("boris", "Борис", "M");

    @Test
    public void aMessagePushBecomesANotificationThatOpensTheChat() {
        Activity start = Mail.signIn(anna);
        // Signing in must leave a push token on the server, which the next step copies to boris.
        assertNotNull(anna.mailbox.pushToken);

        // A push for another member of the device is dropped.
        boris.mailbox.pushToken = anna.mailbox.pushToken;
        // This push goes to boris on anna's device token while anna is signed in, so the app has
        // to drop it and no notification may appear.
        anna.mailbox.send(boris, "message", "Не тебе", null);
        Mail.deliverPushes(boris);
        assertTrue(Mail.notifications().isEmpty());

        boris.mailbox.send(anna, "message", "Как дела?", null);
        Mail.deliverPushes(anna);
        // The notification's title is the sender's name and its text is the message, and the app's
        // unread message count goes up to 1.
        Notification notification = Mail.notifications().get(0);
        assertEquals("Борис", shadowOf(notification).getContentTitle().toString());
        assertEquals("Как дела?", shadowOf(notification).getContentText().toString());
        assertEquals(1, MambaApplication.getSettings().getNewMessagesCount());

        // The pending intent's saved intent is started directly, as tapping the notification
        // would.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        Activity chat = AppHost.start(open);
        AppHost.settle();
        // The chat is opened for the sender, and the Recipient extra carries his id.
        assertEquals(boris.id, ((Recipient) open.getParcelableExtra("anketa.data.key")).userId);
        assertNotNull(Mail.find(chat, "Как дела?"));
    }

    @Test
    public void pushSettingsSilenceATypeAndSetTheNightTime() {
        Activity start = Mail.signIn(anna);
        // Opened as the settings list opens it.
        Activity settings = AppHost.start(new Intent(start, PushPreferenceActivity.class));
        ListView preferences = (ListView) settings.findViewById(android.R.id.list);
        // This clicks the list's second row, which the assertion below expects to be the switch
        // for message pushes.
        preferences.performItemClick(preferences.getChildAt(1), 1, 1);
        AppHost.settle();
        SettingsManager stored = MambaApplication.getSettings();
        assertFalse(stored.shouldNotifyMessages());

        // Night time from this hour for two hours: signals are left out now.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Scrolls the night-time rows into view, because Mail.click only finds views that are
        // shown.
        preferences.setSelection(6);
        AppHost.settle();
        pickTime(settings, R.id.preference_push_time_from, hour);
        // The end hour wraps past midnight: for example, at hour 23 it becomes (23 + 2) % 24 = 1,
        // shown as "01:00".
        pickTime(settings, R.id.preference_push_time_to, (hour + 2) % 24);
        assertTrue(stored.isNotificationNighttimeEnabled());
        assertEquals(hour, stored.getNotificationNighttimeStartHours());
        assertNotNull(Mail.find(settings, String.format("%02d:00", (hour + 2) % 24)));

        // Message pushes are silenced by the setting above, so only the visit yields a
        // notification, and its text is the visitor's name.
        boris.mailbox.send(anna, "message", "Как дела?", null);
        anna.mailbox.visit(boris, "search");
        Mail.deliverPushes(anna);
        assertEquals(1, Mail.notifications().size());
        assertEquals("Борис", shadowOf(Mail.notifications().get(0)).getContentText().toString());
        // With the current hour inside night time, the notification asks for no default sound,
        // vibration or light.
        assertEquals(0, Mail.notifications().get(0).defaults);
    }

    /**
     * Opens the time picker of the preference with the id, sets the hour with minute 0, and
     * presses OK. updateTime has to come before OK so that the picker's listener gets the chosen
     * time.
     */
    private static void pickTime(Activity settings, int viewId, int hour) {
        Mail.click(settings, viewId);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    @Test
    public void thePushTestScreenShowsTheBuiltPush() {
        Activity start = Mail.signIn(anna);
        Activity screen = AppHost.start(new Intent(start, PushTestActivity.class));
        Mail.click(screen, R.id.btn_add_new);
        // The added row is the container's first child, and its first two children are the name
        // and text fields.
        ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.push_container)).getChildAt(0);
        ((EditText) row.getChildAt(0)).setText("Вера");
        ((EditText) row.getChildAt(1)).setText("Привет");
        Mail.click(screen, R.id.btn_send_push);

        Notification notification = Mail.notifications().get(0);
        // The built push shows a count title and joins the name and text as "Вера: Привет".
        assertEquals("1 new messages", shadowOf(notification).getContentTitle().toString());
        assertEquals("Вера: Привет", shadowOf(notification).getContentText().toString());
    }
}
