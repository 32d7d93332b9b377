/*
 * Drives the own-profile albums tab through the UI and checks the member's albums on the server
 * after each step. Screens.myAlbums signs in and opens the tab. Editors are opened from the
 * options menu or an album block's buttons and picked up with Screens.next. Their result is handed
 * back with Screens.back so the profile redraws its album blocks. The album list starts with the
 * main album, so the first album a test adds sits at index 1. The last test edits a photo in the
 * viewer, moving it to another album, and then deletes the main album's remaining photo.
 */
package ru.lorrevio.client.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.widget.AlbumCompositeView;
import standin.server.Albums;
import standin.server.Member;

@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    @Test
    public void createsRenamesAndDeletesAnAlbum() {
        Member anna = AppHost.server().addMember("anna", "anna2024", "Анна", 27, "F", "Москва");
        Activity profile = Screens.myAlbums("anna", "anna2024");

        Screens.menu(profile, R.id.action_add_album);
        // The editor is the activity the profile started last, brought up by AppHost.
        Activity editor = Screens.next(profile);
        ((TextView) editor.findViewById(R.id.edt_album_title)).setText("Море");
        Screens.menu(editor, R.id.action_ok);
        // OK only finishes the editor. The profile sees the change once back passes it the
        // editor's result.
        assertTrue(editor.isFinishing());
        Screens.back(profile, editor);
        assertNotNull(Screens.album(profile, "Море"));
        // Index 1, because index 0 is the main album.
        assertEquals("Море", anna.albums.albums.get(1).name);

        // Opens the editor from the block's own edit button; settle lets the click start the
        // activity before next reads it.
        Screens.album(profile, "Море").findViewById(R.id.action_edit_album).performClick();
        AppHost.settle();
        editor = Screens.next(profile);
        ((TextView) editor.findViewById(R.id.edt_album_title)).setText("Горы");
        Screens.menu(editor, R.id.action_ok);
        Screens.back(profile, editor);
        assertNull(Screens.album(profile, "Море"));
        assertEquals("Горы", anna.albums.albums.get(1).name);

        Screens.album(profile, "Горы").findViewById(R.id.action_remove_album).performClick();
        // Removal asks for confirmation, and ok presses the dialog's positive button.
        Screens.ok();
        assertNull(Screens.album(profile, "Горы"));
        // Only the main album is left.
        assertEquals(1, anna.albums.albums.size());
    }

    @Test
    public void setsWhoCanSeeAnAlbumThroughItsRowDialog() {
        Member anna = AppHost.server().addMember("anna", "anna2024", "Анна", 27, "F", "Москва");
        anna.albums.addAlbum("Море");
        Activity profile = Screens.myAlbums("anna", "anna2024");

        Screens.menu(profile, R.id.action_add_album);
        Activity editor = Screens.next(profile);
        ((TextView) editor.findViewById(R.id.edt_album_title)).setText("Дневник");
        // Row 1 of the visibility dialog: the editor's row shows its label, and the server stores
        // it as "none".
        chooseVisibility(editor, 1);
        assertEquals("Никто", ((TextView) editor.findViewById(R.id.spn_visibility)).getText().toString());
        Screens.menu(editor, R.id.action_ok);
        Screens.back(profile, editor);
        // Index 2, after the main album and the album titled "Море" added before sign-in.
        assertEquals("none", anna.albums.albums.get(2).visible);

        editor = editAlbum(profile, "Море");
        chooseVisibility(editor, 2);
        Screens.menu(editor, R.id.action_ok);
        Screens.back(profile, editor);
        // Row 2 is stored as "favorite". Reopening the editor checks that the label is loaded back
        // from the stored value.
        assertEquals("favorite", anna.albums.albums.get(1).visible);
        editor = editAlbum(profile, "Море");
        assertEquals("Только избранные", ((TextView) editor.findViewById(R.id.spn_visibility)).getText().toString());
    }

    private static Activity editAlbum(Activity profile, String title) {
        Screens.album(profile, title).findViewById(R.id.action_edit_album).performClick();
        AppHost.settle();
        return Screens.next(profile);
    }

    /** Taps the editor's visibility row and the dialog's row at the position. */
    private static void chooseVisibility(Activity editor, int row) {
        editor.findViewById(R.id.widget_spinner).performClick();
        AppHost.settle();
        // The latest dialog is the one the tap just opened. Clicking a freshly built row only
        // picks the option if the adapter puts the click listener on the row view itself.
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_variants);
        rows.getAdapter().getView(row, null, rows).performClick();
        AppHost.settle();
    }

    @Test
    public void editsAPhotoAndDeletesTheMainOne() {
        Member anna = AppHost.server().addMember("anna", "anna2024", "Анна", 27, "F", "Москва");
        Albums.Photo first = anna.albums.addPhoto(AppHost.server(), anna.albums.mainAlbum(), Screens.jpeg(300, 300));
        // Two photos in the main album; second is added last and is the one edited below.
        Albums.Photo second = anna.albums.addPhoto(AppHost.server(), anna.albums.mainAlbum(), Screens.jpeg(300, 300));
        anna.albums.addAlbum("Море");
        Activity profile = Screens.myAlbums("anna", "anna2024");
        // The main album's block hides its remove button.
        assertFalse(Screens.album(profile, Albums.MAIN_ALBUM).findViewById(R.id.action_remove_album).isShown());

        // Position 2 is the second photo, because position 0 of my albums' grid is the add tile.
        Screens.tapTile(Screens.album(profile, Albums.MAIN_ALBUM), 2);
        Activity viewer = AppHost.current(profile);
        Screens.menu(viewer, R.id.big_photo_edit);
        View page = Screens.page(viewer);
        ((TextView) page.findViewById(R.id.photo_edit_comment_text)).setText("Закат");
        page.findViewById(R.id.photo_edit_album_spinner).performClick();
        AppHost.settle();
        // The first row of the album list; the asserts below show it moves the photo to "Море".
        Screens.pick(0);
        page.findViewById(R.id.btn_photo_edit_save).performClick();
        AppHost.settle();
        // Saving closes the viewer.
        assertTrue(viewer.isFinishing());
        assertEquals("Закат", second.name);
        assertEquals(Arrays.asList(second.id), Screens.photoIds(profile, "Море"));
        assertEquals(Arrays.asList(first.id), Screens.photoIds(profile, Albums.MAIN_ALBUM));

        // Tile 1 is now the only photo left in the main album, the first one added.
        Screens.tapTile(Screens.album(profile, Albums.MAIN_ALBUM), 1);
        viewer = AppHost.current(profile);
        Screens.menu(viewer, R.id.big_photo_edit);
        Screens.page(viewer).findViewById(R.id.btn_photo_edit_remove).performClick();
        Screens.ok();
        assertTrue(Screens.photoIds(profile, Albums.MAIN_ALBUM).isEmpty());
        // The photo left takes the deleted main photo's place in the profile.
        assertEquals(second.url, anna.mainPhoto());
    }
}
