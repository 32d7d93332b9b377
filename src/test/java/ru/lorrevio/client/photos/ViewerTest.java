/*
 * Drives the photo viewer end to end against an in-process server. Each test seeds members, photos
 * and comments directly on the server objects, opens the viewer from the signed-in member's main
 * album, and then checks both the screen and those same server objects. Because the helpers hand
 * back live server objects, a test can change an album or photo mid-run and see the viewer pick it
 * up after a menu action. photos and text are the only local helpers; all navigation goes through
 * Screens.
 */
package ru.lorrevio.client.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.widget.AlbumCompositeView;
import standin.server.Albums;
import standin.server.Member;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    @Test
    public void pagesThroughPhotosAndComments() {
        Member anna = AppHost.server().addMember("anna", "anna2024", "Анна", 27, "F", "Москва");
        Member boris = AppHost.server().addMember("boris", "boris2024", "Борис", 30, "M", "Москва");
        // photos returns the whole main album list, so index 1 is the second of the three photos
        // only because the album starts empty here. Naming that photo and adding a comment to it
        // changes what the server will return.
        Albums.Photo second = photos(anna, 3).get(1);
        second.name = "У моря";
        second.comments.add(new Albums.Comment(boris.id, "Красиво!"));
        Activity profile = Screens.myAlbums("anna", "anna2024");

        Screens.tapTile(Screens.album(profile, Albums.MAIN_ALBUM), 1);
        Activity viewer = AppHost.current(profile);
        // The title counts position and total: the first photo of three reads "1 из 3" (1 of 3),
        // and after the pager moves to item 1 it reads "2 из 3".
        assertEquals("1 из 3", viewer.getTitle().toString());
        ((ViewPager) viewer.findViewById(R.id.image_pager)).setCurrentItem(1);
        AppHost.settle();
        assertEquals("2 из 3", viewer.getTitle().toString());
        View page = Screens.page(viewer);
        assertEquals("У моря", text(page, R.id.comment));

        // Opening the comments panel lists each comment as author name and age, then its text,
        // each on its own line as screenText joins them.
        Screens.tapHandle(viewer);
        assertTrue(AppHost.screenText(viewer).contains("Борис, 30\nКрасиво!\n"));
        ((TextView) page.findViewById(R.id.et_message)).setText("Спасибо");
        page.findViewById(R.id.btn_send).performClick();
        AppHost.settle();
        // The sent comment follows the existing one, signed with the sender's own name and age,
        // and the counter goes from 1 to 2.
        assertTrue(AppHost.screenText(viewer).contains("Красиво!\nАнна, 27\nСпасибо\n"));
        assertEquals("2", text(page, R.id.comment_counter));
        assertEquals("Спасибо", second.comments.get(1).text);
    }

    @Test
    public void sendsNoEmptyCommentAndNoneToAClosedAlbum() {
        Member anna = AppHost.server().addMember("anna", "anna2024", "Анна", 27, "F", "Москва");
        Albums.Photo photo = photos(anna, 1).get(0);
        Activity profile = Screens.myAlbums("anna", "anna2024");
        Screens.tapTile(Screens.album(profile, Albums.MAIN_ALBUM), 1);
        Activity viewer = AppHost.current(profile);
        Screens.tapHandle(viewer);
        View page = Screens.page(viewer);
        assertTrue(AppHost.screenText(viewer).contains("Напишите первый комментарий"));

        ((TextView) page.findViewById(R.id.et_message)).setText("  \n\n ");
        page.findViewById(R.id.btn_send).performClick();
        AppHost.settle();
        // Nothing was sent: a sent comment keeps the send button off until its answer.
        assertTrue(page.findViewById(R.id.btn_send).isEnabled());
        assertTrue(photo.comments.isEmpty());
        assertEquals("", text(page, R.id.et_message));

        // Closing comments on the server album shows on screen only after menu item 100611 is
        // chosen; then the input is hidden and the closed notice appears.
        anna.albums.mainAlbum().commentable = false;
        Screens.menu(viewer, 100611);
        assertFalse(page.findViewById(R.id.et_message).isShown());
        assertTrue(AppHost.screenText(viewer).contains("Комментарии к этому фото закрыты"));
    }

    @Test
    public void complainsAboutAnotherMembersPhoto() {
        Member anna = AppHost.server().addMember("anna", "anna2024", "Анна", 27, "F", "Москва");
        Member boris = AppHost.server().addMember("boris", "boris2024", "Борис", 30, "M", "Москва");
        photos(anna, 1).get(0).comments.add(new Albums.Comment(boris.id, "Привет"));
        Albums.Photo mountains = boris.albums.addPhoto(AppHost.server(), boris.albums.addAlbum("Горы"), Screens.jpeg(300, 300));
        // An album whose visible is "none" must not appear on the other member's screen, which the
        // assertNull on "ЛИЧНОЕ" checks.
        boris.albums.addAlbum("Личное").visible = "none";
        Activity profile = Screens.myAlbums("anna", "anna2024");
        Screens.tapTile(Screens.album(profile, Albums.MAIN_ALBUM), 1);
        Activity viewer = AppHost.current(profile);
        Screens.tapHandle(viewer);

        ((ListView) Screens.page(viewer).findViewById(R.id.lv_comments)).performItemClick(null, 0, 0);
        AppHost.settle();
        Activity alien = AppHost.current(viewer);
        ((ViewPager) alien.findViewById(R.id.pager)).setCurrentItem(2);
        AppHost.settle();
        AlbumCompositeView album = Screens.album(alien, "ГОРЫ");
        // Album titles appear upper-cased, and another member's album carries no edit action.
        assertNull(album.findViewById(R.id.action_edit_album));
        assertNull(Screens.album(alien, "ЛИЧНОЕ"));

        Screens.tapTile(album, 0);
        viewer = AppHost.current(alien);
        Screens.menu(viewer, 100722);
        // The first complaint needs a reason picked from a choice list. The second one is refused
        // by a toast without any list, and the count stays at 1 with the reporter's id as author.
        Screens.pickChoice(1);
        assertEquals("Жалоба отправлена", ShadowToast.getTextOfLatestToast());
        assertEquals(1, mountains.complaints.size());
        assertEquals(anna.id, mountains.complaints.get(0).authorId);

        Screens.menu(viewer, 100722);
        assertEquals("Вы уже пожаловались на это фото", ShadowToast.getTextOfLatestToast());
        assertEquals(1, mountains.complaints.size());
    }

    /**
     * Adds count 300×300 JPEG photos to the member's main album and returns that album's own photo
     * list, earlier photos included, so changes to its items are changes to server data.
     */
    private static java.util.List<Albums.Photo> photos(Member member, int count) {
        for (int i = 0; i < count; i++) {
            member.albums.addPhoto(AppHost.server(), member.albums.mainAlbum(), Screens.jpeg(300, 300));
        }
        return member.albums.mainAlbum().photos;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
