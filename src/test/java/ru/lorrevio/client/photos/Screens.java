package ru.lorrevio.client.photos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import ru.lorrevio.client.model.Photo;
import ru.lorrevio.client.ui.widget.AlbumCompositeView;
import ru.lorrevio.client.util.NotificationUtils;

/** The ways the photo tests go through the app, as a user would. */
final class Screens {

    private Screens() {
    }

    /** A JPEG picture of the given size. */
    static byte[] jpeg(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Signs in, opens the profile from the side menu and its photos tab. */
    static Activity myAlbums(String login, String password) {
        Activity start = AppHost.signIn(login, password);
        start.findViewById(R.id.btn_menu_profile).performClick();
        AppHost.settle();
        Activity profile = AppHost.current(start);
        ((ViewPager) profile.findViewById(R.id.pager)).setCurrentItem(2);
        AppHost.settle();
        return profile;
    }

    /** The album block with this title, or null. */
    static AlbumCompositeView album(Activity activity, String title) {
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.lv_albums_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            AlbumCompositeView album = (AlbumCompositeView) list.getChildAt(i);
            TextView name = (TextView) album.findViewById(R.id.tv_section_title);
            if (name.getText().toString().equals(title)) {
                return album;
            }
        }
        return null;
    }

    /** Ids of the photos the album block lists. */
    static List<Integer> photoIds(Activity activity, String title) {
        List<Integer> ids = new ArrayList<>();
        for (Photo photo : album(activity, title).getAlbum().photos) {
            ids.add(photo.id);
        }
        return ids;
    }

    /** Taps a tile of an album's grid (the add tile is the first of my albums). */
    static void tapTile(AlbumCompositeView album, int position) {
        tapTile((GridView) album.findViewById(R.id.gv_photos), position);
    }

    /** Taps a tile of the screen's photo grid (SetMainPhotoActivity). */
    static void tapTile(Activity activity, int position) {
        tapTile((GridView) activity.findViewById(R.id.gv_photo_list), position);
    }

    private static void tapTile(GridView grid, int position) {
        grid.getChildAt(position).findViewById(R.id.photo).performClick();
        AppHost.settle();
    }

    /** Taps the handle of the comments drawer of the photo page shown, and lets it open. */
    static void tapHandle(Activity viewer) {
        View drawer = page(viewer).findViewById(R.id.drawer);
        View handle = drawer.findViewById(R.id.drawer_handle);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = handle.getTop() + handle.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.settle();
    }

    /** The photo page shown in the viewer. */
    static View page(Activity viewer) {
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /** Chooses an item of the activity's options menu; the item must be there. */
    static void menu(Activity activity, int itemId) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(itemId).isVisible());
        menu.performIdentifierAction(itemId, 0);
        AppHost.settle();
    }

    /** Picks an item of the list dialog shown last. */
    static void pick(int position) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        list.performItemClick(null, position, 0);
        AppHost.settle();
    }

    /** Picks an item of the choice dialog shown last. */
    static void pickChoice(int position) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        AppHost.settle();
    }

    /** Presses OK in the dialog shown last. */
    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    /** The activity started last by the given one, shown. */
    static Activity next(Activity from) {
        return AppHost.start(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Answers the picture request the activity sent last (ACTION_PICK or ACTION_GET_CONTENT) as the
     * gallery does: with the picture's Uri.
     */
    static void gallery(Activity activity, Uri picture) {
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        AppHost.settle();
    }

    /** The photo upload notification (PhotoUploadService), or null. */
    static Notification uploadNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(NotificationUtils.NOTIFICATION_ID_PHOTO_UPLOAD);
    }

    /** Lets the app run until the uploads are over: their notification is no longer ongoing. */
    static Notification awaitUploads() {
        long end = System.currentTimeMillis() + 20000;
        Notification notification;
        do {
            AppHost.settle();
            notification = uploadNotification();
        } while ((notification == null || (notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                && System.currentTimeMillis() < end);
        AppHost.settle();
        return notification;
    }

    /** Hands a finished activity's result back to the activity that started it. */
    static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppHost.settle();
    }
}
