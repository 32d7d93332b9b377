/*
 * Robolectric tests of the chat screen between members made by Mail.member. Anna signs in, opens
 * messages from the side menu and then the chat with a contact. She sends text, smiles, stickers,
 * photos and her location, or stops a chat; Boris answers photo-viewing requests. Each step is
 * checked in the server's mailboxes, where messages() of a member's contact holds their
 * conversation, and in what the chat shows.
 */
package ru.lorrevio.client.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.activity.ChatAttachActivity;
import ru.lorrevio.client.ui.activity.PhotoViewChatActivity;
import standin.server.Mailbox;
import standin.server.Member;

public class ChatTest extends MailTest {

    /**
     * New members for each test instance; their names are what openChat finds the contact row by.
     */
    private final Member anna = Mail.member("anna", "Анна", "F");
    private final Member boris = Mail.member("boris", "Борис", "M");

    @Test
    public void aMessageSentIsWhatTheOtherReads() {
        boris.mailbox.send(anna, "message", "Привет, Анна", null);
        Activity chat = openChat(anna, "Борис");
        assertNotNull(Mail.find(chat, "Привет, Анна"));
        // Opening the chat marks Boris's greeting read on the server.
        assertFalse(fromAnna().get(0).unread);

        // An empty message is not sent; the sent one loses its outer spaces and empty lines.
        send(chat, "   ");
        // The blank message added nothing: the conversation still holds only the greeting.
        assertEquals(1, fromAnna().size());
        send(chat, "  Привет,\n\n\nБорис  ");
        Mailbox.Message reply = last();
        // Worked case: "  Привет,\n\n\nБорис  " is saved as "Привет,\nБорис".
        assertEquals("Привет,\nБорис", reply.text);
        // A new message stays unread for Boris and raises his unread count to 1.
        assertTrue(reply.unread);
        assertEquals(1, boris.unreadMessages);
        assertNotNull(Mail.find(chat, "Привет,\nБорис"));

        // Text typed before the reply arrives stays in the field; the chat shows what was sent.
        EditText field = (EditText) chat.findViewById(R.id.et_message);
        field.setText("Как дела?");
        Mail.view(chat.getWindow().getDecorView(), R.id.btn_send).performClick();
        // The field is changed after the tap but before settling, so the send must already hold
        // the earlier text.
        field.setText("Что нового?");
        AppHost.settle();
        assertEquals("Как дела?", last().text);
        assertNotNull(Mail.find(chat, "Как дела?"));
        assertNull(Mail.find(chat.findViewById(R.id.list), "Что нового?"));
        assertEquals("Что нового?", field.getText().toString());
    }

    @Test
    public void smilesAndStickersAreSent() {
        anna.vip = true;
        boris.mailbox.send(anna, "message", "Привет", null);
        Activity chat = openChat(anna, "Борис");

        // In the smile grid, the image in the fourth cell (index 3) sends ";)", which the chat
        // shows with one image span in place of the text.
        Mail.click(chat, R.id.btn_smile);
        ((GridView) chat.findViewById(R.id.gridview)).getChildAt(3).findViewById(R.id.image).performClick();
        Mail.click(chat, R.id.btn_send);
        assertEquals(";)", last().text);
        Spanned shown = (Spanned) ((TextView) Mail.find(chat, ";)")).getText();
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);

        // A tap on the grid cell sends the same as one on its image.
        Mail.click(chat, R.id.btn_smile);
        GridView smiles = (GridView) chat.findViewById(R.id.gridview);
        // Here the item click at position 1 sends ":D".
        smiles.performItemClick(smiles.getChildAt(1), 1, 0);
        Mail.click(chat, R.id.btn_send);
        assertEquals(":D", last().text);

        Mail.click(chat, R.id.btn_sticker);
        ((GridView) chat.findViewById(R.id.gridview)).getChildAt(4).findViewById(R.id.image).performClick();
        AppHost.settle();
        assertEquals("sticker", last().type);
        // Sticker ids run one above the cell index: cell 4 sends id 5 and, below, cell 2 sends id
        // 3.
        assertEquals(5, last().options.getAsJsonObject("sticker").get("id").getAsInt());
        assertNotNull(Mail.view(chat.getWindow().getDecorView(), R.id.list_item_chat_sticker_image));

        Mail.click(chat, R.id.btn_sticker);
        GridView stickers = (GridView) chat.findViewById(R.id.gridview);
        stickers.performItemClick(stickers.getChildAt(2), 2, 0);
        AppHost.settle();
        assertEquals(3, last().options.getAsJsonObject("sticker").get("id").getAsInt());
    }

    @Test
    public void photosAndLocationsAreSentAndChatPhotosOpen() {
        // Two photos on the server give the attach grid a second cell to pick.
        anna.photos.add(AppHost.server().url() + "/photos/1.jpg");
        anna.photos.add(AppHost.server().url() + "/photos/2.jpg");
        boris.mailbox.send(anna, "message", "Покажи фото", null);
        Activity chat = openChat(anna, "Борис");

        Activity attach = Mail.click(chat, R.id.btn_attach);
        assertEquals(ChatAttachActivity.class, attach.getClass());
        GridView photos = (GridView) attach.findViewById(android.R.id.list);
        photos.performItemClick(photos.getChildAt(1), 1, 0);
        Mail.click(attach, R.id.btn_attach);
        Mail.back(attach, chat);
        Mail.click(chat, R.id.btn_send);
        assertEquals("attachphoto", last().type);
        // The second cell (position 1) maps to photo id "2" in the photos array of the message
        // options.
        assertEquals("2", last().options.getAsJsonArray("photos").get(0).getAsJsonObject().get("photoId").getAsString());

        // The first child at each of three levels below the sent-photo strip is the photo tapped
        // here.
        ViewGroup strip = (ViewGroup) Mail.view(chat.getWindow().getDecorView(), R.id.list_image_message);
        ((ViewGroup) ((ViewGroup) strip.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        AppHost.settle();
        Activity viewer = AppHost.current(chat);
        assertEquals(PhotoViewChatActivity.class, viewer.getClass());
        // The sent message holds one photo, so the viewer's title counts 1 of 1.
        assertEquals("1 из 1", viewer.getTitle().toString());

        LocationManager locations = (LocationManager) chat.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled so that a location fix can be simulated on it below.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Mail.click(chat, R.id.btn_location);
        Mail.confirm();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(55.75);
        here.setLongitude(37.62);
        shadowOf(locations).simulateLocation(here);
        AppHost.settle();
        assertEquals("locationmessage", last().type);
        assertEquals(55.75, last().options.get("lat").getAsDouble(), 0.001);

        // The lookup's 15 s timeout passes without a failure for the location sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertNull(Mail.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                chat.getString(R.string.send_location_failed)));
    }

    @Test
    public void aStoppedChatTakesNoMoreMessages() {
        boris.mailbox.send(anna, "message", "Привет", null);
        Activity chat = openChat(anna, "Борис");
        assertTrue(chat.findViewById(R.id.message_box).isShown());

        shadowOf(chat).clickMenuItem(R.id.action_stop_chat);
        Mail.confirm();
        // The stop is recorded on the conversation as the id of the member who made it.
        assertEquals(anna.id, anna.mailbox.contact(boris).conversation.stoppedBy);
        assertNotNull(Mail.find(chat, "Анна остановил(а) переписку"));
        assertFalse(chat.findViewById(R.id.message_box).isShown());
        assertNull(shadowOf(chat).getOptionsMenu().findItem(R.id.action_stop_chat));
    }

    @Test
    public void incognitoRequestsAreApprovedOrDeclined() {
        Member vera = Mail.member("vera", "Вера", "F");
        // Boris is in incognito mode and both Anna and Vera ask to see his photos, so each of
        // their rows opens a chat with a pending request.
        boris.mailbox.incognito = true;
        anna.mailbox.askToSee(boris);
        vera.mailbox.askToSee(boris);

        Activity messages = Mail.menu(Mail.signIn(boris), R.id.btn_menu_messages);
        Mail.clickRow(Mail.page(messages), "Анна", false);
        Activity chat = AppHost.current(messages);
        assertNotNull(Mail.find(chat, "Анна просит показать фото"));
        Mail.click(chat, R.id.btn_accept);
        // Accepting adds Anna to Boris's allowed viewers and sends her a notice from Boris; the
        // accept button then disappears.
        assertTrue(boris.mailbox.incognitoViewers.contains(anna.id));
        assertEquals("Борис разрешил(а) вам смотреть фото", last(anna, boris).text);
        assertNull(Mail.view(chat.getWindow().getDecorView(), R.id.btn_accept));

        Mail.back(chat, messages);
        Mail.clickRow(Mail.page(messages), "Вера", false);
        chat = AppHost.current(messages);
        Mail.click(chat, R.id.btn_decline);
        // Declining leaves Vera out of the viewers and sends her the refusal notice.
        assertFalse(boris.mailbox.incognitoViewers.contains(vera.id));
        assertEquals("Борис отклонил(а) ваш запрос", last(vera, boris).text);
    }

    /** Signs in, opens the messages from the side menu and the chat with the contact. */
    private static Activity openChat(Member member, String contact) {
        // With false, the row tap opens the chat rather than selecting the row; the chat is then
        // the current activity.
        Activity messages = Mail.menu(Mail.signIn(member), R.id.btn_menu_messages);
        Mail.clickRow(Mail.page(messages), contact, false);
        return AppHost.current(messages);
    }

    /**
     * Replaces whatever the field held, so each call submits exactly this text.
     */
    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_message)).setText(text);
        Mail.click(chat, R.id.btn_send);
    }

    private List<Mailbox.Message> fromAnna() {
        // Boris's side of the conversation with Anna, holding both members' messages, oldest
        // first.
        return boris.mailbox.contact(anna).messages();
    }

    /** The last message Boris has from Anna. */
    private Mailbox.Message last() {
        return last(boris, anna);
    }

    private static Mailbox.Message last(Member reader, Member writer) {
        // The conversation must hold a message: on an empty one get(-1) throws
        // IndexOutOfBoundsException.
        List<Mailbox.Message> messages = reader.mailbox.contact(writer).messages();
        return messages.get(messages.size() - 1);
    }
}
