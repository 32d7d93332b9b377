package ru.lorrevio.client.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.activity.NotificationsFeedActivity;
import standin.server.Member;

public class NotificationsTest extends MailTest {

    @Test
    public void theFeedShowsEachSectionsNotifications() {
        Member anna = Mail.member("anna", "Анна", "F");
        anna.mailbox.notify("photo", "PhotoCommented", "Новый комментарий", "Борис прокомментировал ваше фото");
        anna.mailbox.notify("news", "NewsAnnounced", "Новости сайта", "У нас обновление");
        Activity start = Mail.signIn(anna);
        // Two notify calls, in different sections, give the counter "2".
        assertEquals("2", ((TextView) start.findViewById(R.id.txt_new_notifications)).getText().toString());

        Activity feed = Mail.menu(start, R.id.btn_menu_notifications);
        assertEquals(NotificationsFeedActivity.class, feed.getClass());
        assertNotNull(Mail.find(feed.findViewById(R.id.tabs), "Фото"));
        assertNotNull(Mail.find(Mail.page(feed), "Борис прокомментировал ваше фото"));
        // The news item is not on the first page, because each tab lists only its own section.
        assertNull(Mail.find(Mail.page(feed), "У нас обновление"));

        Mail.tab(feed, 1);
        assertNotNull(Mail.find(Mail.page(feed), "У нас обновление"));
        // Reading the feed has cleared the member's unread count on the server.
        assertEquals(0, anna.unreadNotifications);
        assertFalse(feed.findViewById(R.id.txt_new_notifications).isShown());
    }
}
