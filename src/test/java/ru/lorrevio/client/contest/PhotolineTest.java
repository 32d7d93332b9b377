/*
 * Robolectric tests of the photoline: members are put on the server's line through Contest.ride,
 * then Ivan signs in, opens the line from the side menu and rides through RideOnPhotolineActivity.
 * Each test checks the line's texts and Ivan's coin balance on the server. Screens.texts reads the
 * texts as one line per non-empty visible text view.
 */
package ru.lorrevio.client.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.activity.RideOnPhotolineActivity;
import standin.server.Contest;
import standin.server.Member;

/** Job 22: the photoline (side menu: photoline) and getting onto it. */
@RunWith(RobolectricTestRunner.class)
public class PhotolineTest {

    /**
     * JUnit builds a new instance for each test, so these members are registered again before each
     * one; the last argument is the number of photos.
     */
    private final Contest contest = Contest.of(AppHost.server());
    private final Member olga = Screens.member("olga", "Ольга", 25, "F", "Казань", 1);
    private final Member vera = Screens.member("vera", "Вера", 22, "F", "Москва", 1);
    private final Member ivan = Screens.member("ivan", "Иван", 30, "M", "Москва", 2);

    @Test
    public void afterGettingOnTheMemberIsOnTopOfTheLine() {
        contest.ride(vera, vera.mainPhoto(), "");
        // Olga rides after Vera and is expected above her, so the newest ride is on top; Vera's
        // empty comment adds no text line.
        contest.ride(olga, olga.mainPhoto(), "Всем привет");
        ivan.balance = 10;
        Activity line = Screens.open(ivan, R.id.btn_menu_photoline);
        assertEquals("Ольга, 25\nВсем привет\nВера, 22\n", Screens.texts(line.findViewById(R.id.ll_content)));

        Activity ride = Screens.menu(line, R.id.ride_on_photoline);
        assertEquals(RideOnPhotolineActivity.class, ride.getClass());
        ((EditText) ride.findViewById(R.id.edt_comment)).setText("Я тут");
        ride.findViewById(R.id.btn_ride).performClick();
        AppHost.settle();
        Screens.returnTo(line, ride);

        assertEquals("Иван, 30\nЯ тут\nОльга, 25\nВсем привет\n", Screens.texts(line.findViewById(R.id.ll_content)));
        // One ride at the default place took one coin: 10 became 9.
        assertEquals(9, ivan.balance);

        // A ride made while the line is still loading: the next reply shows the whole line.
        Screens.menu(line, 100611);
        ride = Screens.menu(line, R.id.ride_on_photoline);
        // No comment is typed this time, so this entry shows only its name line.
        ride.findViewById(R.id.btn_ride).performClick();
        AppHost.settle();
        Screens.returnTo(line, ride);
        Screens.pass(5000);
        // Expected top to bottom: the newest ride, Ivan's first ride with its comment, then Olga's
        // and Vera's.
        assertEquals("Иван, 30\nИван, 30\nЯ тут\nОльга, 25\nВсем привет\nВера, 22\n",
                Screens.texts(line.findViewById(R.id.ll_content)));
    }

    @Test
    public void placesTheBalanceCannotPayForAreOfferedCoinsInstead() {
        ivan.balance = 2;
        Activity line = Screens.open(ivan, R.id.btn_menu_photoline);
        Activity ride = Screens.menu(line, R.id.ride_on_photoline);

        Screens.choose(ride, "1", "3");
        ride.findViewById(R.id.btn_ride).performClick();
        AppHost.settle();

        // With 2 coins and place 3 chosen in the field that showed 1, the ride is refused: the
        // screen stays open, nothing joins the line and the balance stays 2.
        assertFalse(ride.isFinishing());
        assertTrue(Screens.dialogText().contains("На вашем счёте недостаточно монет"));
        assertTrue(contest.photoline.isEmpty());
        assertEquals(2, ivan.balance);
    }
}
