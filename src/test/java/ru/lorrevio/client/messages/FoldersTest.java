/*
 * Robolectric tests of the messages screen's folders, run with Anna signed in and messages from
 * other members waiting. The tests create, rename and delete folders, move, ignore and delete
 * contacts, and scroll a long folder. Each action is checked both in Anna's mailbox on the server
 * and in what the current folder page shows. The unread badge is compared with the server's unread
 * count.
 */
package ru.lorrevio.client.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.activity.ChatActivity;
import ru.lorrevio.client.ui.activity.MessagesActivity;
import standin.server.Mailbox;
import standin.server.Member;

public class FoldersTest extends MailTest {

    private final Member anna = Mail.member("anna", "Анна", "F");
    private final Member boris = Mail.member("boris", "Борис", "M");

    @Test
    public void theGeneralFolderListsContactsAndTheBadgeFollowsTheServer() {
        boris.mailbox.send(anna, "message", "Привет, Анна", null);
        Activity start = Mail.signIn(anna);
        // The badge on the start screen already shows Boris's one unread message.
        assertEquals("1", badge(start));

        Activity messages = Mail.menu(start, R.id.btn_menu_messages);
        assertEquals(MessagesActivity.class, messages.getClass());
        assertNotNull(Mail.find(messages, "Главная"));
        // The page also shows the unread count as "+1".
        assertNotNull(Mail.find(Mail.page(messages), "+1"));

        // With false the row tap opens the chat; the tests below pass true to select rows for
        // folder actions.
        Mail.clickRow(Mail.page(messages), "Борис", false);
        Activity chat = AppHost.current(messages);
        assertEquals(ChatActivity.class, chat.getClass());
        Mail.back(chat, messages);

        assertEquals(0, anna.unreadMessages);
        // Reading the chat cleared the unread count on the server, and the badge is hidden.
        assertFalse(messages.findViewById(R.id.txt_new_messages).isShown());
    }

    @Test
    public void foldersAreCreatedRenamedAndDeletedAndContactsMoved() {
        boris.mailbox.send(anna, "message", "Привет, Анна", null);
        Activity messages = Mail.menu(Mail.signIn(anna), R.id.btn_menu_messages);

        Mail.click(Mail.page(messages), R.id.btn_new_folder);
        enter(messages, " Друзья ");
        // The name typed with spaces around it is saved trimmed, so the lookup by "Друзья" finds
        // the folder.
        Mailbox.Folder friends = anna.mailbox.folder("Друзья");
        assertNotNull(Mail.find(messages, "Друзья"));

        Mail.clickRow(Mail.page(messages), "Борис", true);
        Mail.click(Mail.page(messages), R.id.btn_move);
        ListView folders = (ListView) Mail.dialog(messages, "adapter-dlg").findViewById(R.id.list_view);
        View row = Mail.find(folders, "Друзья");
        // The move dialog takes an item click with the row that is a direct child of the list and
        // its index, so the loop climbs from the found text view up to that row.
        while (row.getParent() != folders) {
            row = (View) row.getParent();
        }
        folders.performItemClick(row, folders.indexOfChild(row), 0);
        AppHost.settle();
        assertEquals(friends.id, anna.mailbox.contact(boris).folderId);
        // Boris is no longer on the current page.
        assertNull(Mail.find(Mail.page(messages), "Борис"));

        // Boris's unread message moved with him: the badge counts it once, not once per folder.
        Mail.tab(messages, 3);
        // The fourth tab (index 3) shows the new folder, with Boris in it.
        assertNotNull(Mail.find(Mail.page(messages), "Борис"));
        assertEquals("1", badge(messages));

        Mail.click(Mail.page(messages), R.id.btn_settings);
        enter(messages, "Близкие");
        // Renaming changes the name on the same server folder object that was looked up above.
        assertEquals("Близкие", friends.name);
        assertNotNull(Mail.find(messages, "Близкие"));

        Mail.tab(messages, 3);
        Mail.click(Mail.page(messages), R.id.btn_delete_folder);
        Mail.confirm();
        assertNull(anna.mailbox.folder(friends.id));
        // Deleting the folder deletes Boris's contact with it, and his unread message no longer
        // counts.
        assertNull(anna.mailbox.contact(boris));
        assertNull(Mail.find(messages, "Близкие"));
        assertEquals(0, anna.unreadMessages);
    }

    @Test
    public void ignoredContactsAreClearedAndDeletedContactsGo() {
        Member vera = Mail.member("vera", "Вера", "F");
        boris.mailbox.send(anna, "message", "Привет", null);
        vera.mailbox.send(anna, "message", "Здравствуй", null);
        Activity messages = Mail.menu(Mail.signIn(anna), R.id.btn_menu_messages);

        Mail.clickRow(Mail.page(messages), "Борис", true);
        // While selecting, a tap on a photo selects that contact and marks the whole row.
        View veraRow = Mail.find(Mail.page(messages), "Вера");
        // The row root, found by its id, is what carries the selection background.
        while (veraRow.getId() != R.id.view_root) {
            veraRow = (View) veraRow.getParent();
        }
        veraRow.findViewById(R.id.iv_photo).performClick();
        assertEquals(R.drawable.ContactRowSelected, shadowOf(veraRow.getBackground()).getCreatedFromResId());
        // The second tap on the photo unselects Vera again, so only Boris is ignored.
        veraRow.findViewById(R.id.iv_photo).performClick();
        Mail.click(Mail.page(messages), R.id.btn_ignore);
        Mail.confirm();
        // Ignored contacts keep their contact entry but move to the IGNORED folder id.
        assertEquals(Mailbox.IGNORED, anna.mailbox.contact(boris).folderId);
        assertNull(Mail.find(Mail.page(messages), "Борис"));

        Mail.clickRow(Mail.page(messages), "Вера", true);
        Mail.click(Mail.page(messages), R.id.btn_delete_contacts);
        Mail.confirm();
        assertNull(Mail.find(Mail.page(messages), "Вера"));
        // The folder the app moved Vera to goes at the next folder load, and Vera with it.
        shadowOf(messages).clickMenuItem(100611);
        AppHost.settle();
        assertNull(anna.mailbox.contact(vera));
        assertEquals(3, anna.mailbox.folders.size());

        // The third tab (index 2) is the ignored folder, where Boris still shows.
        Mail.tab(messages, 2);
        assertNotNull(Mail.find(Mail.page(messages), "Борис"));
        Mail.click(Mail.page(messages), R.id.btn_clean_folder);
        Mail.confirm();
        // Cleaning that folder removed Boris's contact, the last one Anna had.
        assertTrue(anna.mailbox.contacts.isEmpty());
        assertNull(Mail.find(Mail.page(messages), "Борис"));
    }

    @Test
    public void aLongFolderShowsAllItsContactsPageByPage() {
        // 45 members each leave one unread message, so the folder has to be filled page by page.
        for (int i = 1; i <= 45; i++) {
            Mail.member("m" + i, "Участник " + i, "M").mailbox.send(anna, "message", "Привет", null);
        }
        Activity messages = Mail.menu(Mail.signIn(anna), R.id.btn_menu_messages);
        ListView list = (ListView) Mail.page(messages).findViewById(R.id.list);
        for (int page = 0; page < 2; page++) {
            // Selecting the last row and settling is done twice; each pass lets the list ask for
            // the next page and receive it.
            list.setSelection(list.getCount() - 1);
            AppHost.settle();
        }
        assertEquals(45, list.getCount());
    }

    private static String badge(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txt_new_messages)).getText().toString();
    }

    /** Types a folder name into the folder dialog and confirms it. */
    private static void enter(Activity activity, String name) {
        // The dialog is found by its tag; the same dialog serves both creating and renaming a
        // folder above.
        View dialog = Mail.dialog(activity, "edit-dialog");
        ((EditText) dialog.findViewById(R.id.edt_message)).setText(name);
        Mail.click(dialog, R.id.btn_ok);
    }
}
