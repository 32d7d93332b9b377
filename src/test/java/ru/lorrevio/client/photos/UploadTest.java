/*
 * Exercises adding pictures from a gallery, both into albums and as the main photo. setUp mounts
 * external storage and adds a fresh member before each test. Each test then drives the UI with
 * Screens, answers the app's pick request with a file or content Uri, and checks the upload
 * notification or the last toast. picture writes JPEG bytes to a temp file. Gallery is a content
 * provider under its own authority that answers any query with one row whose DATA column is that
 * file's path.
 */
package ru.lorrevio.client.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.activity.SetMainPhotoActivity;
import standin.server.Albums;
import standin.server.Member;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Recreated in setUp for each test, so albums and photos never carry over between tests.
     */
    private Member anna;

    @Before
    public void setUp() {
        // Reports external storage as mounted, so any check the app makes on the storage state
        // sees it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        anna = AppHost.server().addMember("anna", "anna2024", "Анна", 27, "F", "Москва");
    }

    @Test
    public void uploadsAPhotoPickedInTheGalleryIntoAnAlbum() throws IOException {
        Albums.Album sea = anna.albums.addAlbum("Море");
        Activity profile = Screens.myAlbums("anna", "anna2024");

        // Tile 0 is the add tile. Choice 0 of the dialog it opens sends the pick request that
        // gallery answers with the file's Uri.
        Screens.tapTile(Screens.album(profile, "Море"), 0);
        Screens.pickChoice(0);
        Screens.gallery(profile, Uri.fromFile(picture(Screens.jpeg(400, 300))));

        // awaitUploads polls for up to 20 s until the notification is no longer ongoing, so its
        // text is the final outcome.
        assertEquals("Фото загружено", shadowOf(Screens.awaitUploads()).getContentText());
        assertEquals(1, sea.photos.size());
        assertEquals(1, Screens.photoIds(profile, "Море").size());
        // Tile 1 is the new photo, right after the add tile.
        Screens.tapTile(Screens.album(profile, "Море"), 1);
        Drawable shown = ((ImageView) Screens.page(AppHost.current(profile)).findViewById(R.id.photo)).getDrawable();
        assertTrue(shown instanceof GlideBitmapDrawable);
        // The uploaded picture, 400 by 300, fitted to the screen's width.
        assertEquals(shown.getIntrinsicWidth() * 3, shown.getIntrinsicHeight() * 4);
    }

    @Test
    public void refusedAndTooBigPicturesAreNotAdded() throws IOException {
        Albums.Album sea = anna.albums.addAlbum("Море");
        Activity profile = Screens.myAlbums("anna", "anna2024");

        Screens.tapTile(Screens.album(profile, "Море"), 0);
        Screens.pickChoice(0);
        // 150×150 is below the 200×200 minimum, so the refusal comes through the upload
        // notification and nothing is stored.
        Screens.gallery(profile, Uri.fromFile(picture(Screens.jpeg(150, 150))));
        assertEquals("Фото должно быть не меньше 200×200 точек", shadowOf(Screens.awaitUploads()).getContentText());
        assertTrue(sea.photos.isEmpty());

        File big = picture(Screens.jpeg(400, 300));
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // 10 × 1024 × 1024 + 1 = 10485761 bytes, one over 10 MiB; the file keeps its JPEG
            // start followed by zero padding. This refusal shows as a toast, not as the upload
            // notification.
            file.setLength(10 * 1024 * 1024 + 1);
        }
        Screens.tapTile(Screens.album(profile, "Море"), 0);
        Screens.pickChoice(0);
        Screens.gallery(profile, Uri.fromFile(big));
        assertEquals("Файл слишком большой", ShadowToast.getTextOfLatestToast());
        assertTrue(sea.photos.isEmpty());
    }

    @Test
    public void setsTheMainPhotoFromTheAlbumsAndFromTheGallery() throws IOException {
        anna.albums.addPhoto(AppHost.server(), anna.albums.mainAlbum(), Screens.jpeg(300, 300));
        // One photo in the main album, then one in "Море".
        Albums.Photo sea = anna.albums.addPhoto(AppHost.server(), anna.albums.addAlbum("Море"), Screens.jpeg(300, 300));
        Activity start = AppHost.signIn("anna", "anna2024");

        start.findViewById(R.id.img_small_userpic).performClick();
        AppHost.settle();
        // Choice 0 of the userpic dialog opens SetMainPhotoActivity.
        Screens.pickChoice(0);
        Activity choice = AppHost.current(start);
        assertEquals(SetMainPhotoActivity.class, choice.getClass());
        // This grid has no add tile. Position 1 is the second photo listed, which the assert shows
        // is the one in "Море".
        Screens.tapTile(choice, 1);
        Screens.ok();
        assertEquals(sea, anna.albums.main);
        assertEquals("Главное фото изменено", ShadowToast.getTextOfLatestToast());

        // Registers Gallery so the content Uri below resolves. Its file is set before the pick is
        // answered, because query reads it.
        Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
        Gallery.file = picture(Screens.jpeg(500, 500));
        start.findViewById(R.id.img_small_userpic).performClick();
        AppHost.settle();
        // Choice 1 sends the gallery pick request instead of opening the album choice.
        Screens.pickChoice(1);
        Screens.gallery(start, Uri.parse("content://" + Gallery.AUTHORITY + "/images/1"));
        assertEquals("Главное фото загружено", shadowOf(Screens.uploadNotification()).getContentText());
        // The uploaded picture becomes the main photo, is filed in the main album, and its url
        // becomes the profile's main photo.
        assertEquals(anna.albums.mainAlbum(), anna.albums.albumOf(anna.albums.main));
        assertEquals(anna.albums.main.url, anna.mainPhoto());
    }

    @Test
    public void setsTheTappedPhotoAsMainAfterScrollingTheChoice() {
        Albums.Album sea = anna.albums.addAlbum("Море");
        // Thirty photos, more than one screen of tiles, so the grid has to scroll.
        for (int i = 0; i < 30; i++) {
            anna.albums.addPhoto(AppHost.server(), sea, Screens.jpeg(300, 300));
        }
        Activity start = AppHost.signIn("anna", "anna2024");

        start.findViewById(R.id.img_small_userpic).performClick();
        AppHost.settle();
        Screens.pickChoice(0);
        Activity choice = AppHost.current(start);
        GridView grid = choice.findViewById(R.id.gv_photo_list);
        // Scrolled to the end, the first screen's tiles are reused for the last photos.
        for (int i = 0; i < 10; i++) {
            // Ten half-height scrolls move the grid by about five of its heights, down to its end.
            grid.scrollListBy(grid.getHeight() / 2);
        }
        int last = grid.getChildCount() - 1;
        // First visible position plus the child index gives the adapter position. The test takes
        // the grid's order to be the album's photo order and picks the photo before tapping.
        Albums.Photo tapped = sea.photos.get(grid.getFirstVisiblePosition() + last);
        Screens.tapTile(choice, last);
        Screens.ok();
        assertEquals(tapped, anna.albums.main);
    }

    private static File picture(byte[] bytes) throws IOException {
        File file = File.createTempFile("gallery", ".jpg");
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** The gallery's pictures as it hands them out: a content Uri whose data column is the file. */
    public static class Gallery extends ContentProvider {
        static final String AUTHORITY = "media.gallery";
        /**
         * Shared by the test and the provider instance Robolectric creates; it must be set before
         * any query.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the Uri, projection and selection; every query returns the one row holding
            // the file path.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {file.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is typed as a JPEG image.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
