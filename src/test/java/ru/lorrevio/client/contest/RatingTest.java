/*
 * Robolectric tests of the rating screens: the top list from the side menu, its city filter set in
 * RatingSettingsActivity, and the in-app rating dialog whose low score leads to a complaint form.
 * Votes and complaints are read back from the Contest wrapper over the server that
 * AppHost.server() returns.
 */
package ru.lorrevio.client.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.activity.RatingSettingsActivity;
import standin.server.Contest;
import standin.server.Member;

/** Job 21: the rating game (side menu: top 100), its settings and complaints about a rating. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    private final Contest contest = Contest.of(AppHost.server());
    private final Member olga = Screens.member("olga", "Ольга", 25, "F", "Казань", 1);
    private final Member vera = Screens.member("vera", "Вера", 22, "F", "Москва", 1);
    private final Member ivan = Screens.member("ivan", "Иван", 30, "M", "Москва", 1);

    @Test
    public void topShowsTheBestRatedMembersOfTheSettingsChosen() {
        // Ivan's score of 5 for Vera's first photo is the only vote, and she is expected first.
        contest.vote(ivan, Contest.photoId(vera, 0), 5);
        Activity top = Screens.open(ivan, R.id.btn_menu_top100);
        // Each entry reads as its place, then the name and age; Ivan does not appear.
        assertEquals("1\nВера, 22\n2\nОльга, 25\n", Screens.texts(top.findViewById(R.id.pager_ratings)));

        Activity settings = Screens.menu(top, R.id.action_top100_settings);
        assertEquals(RatingSettingsActivity.class, settings.getClass());
        Screens.choose(settings, "Все города", "Казань");
        Screens.menu(settings, R.id.action_ok);
        // The settings screen must have finished; its result is handed back to the top screen,
        // which then shows the filtered list.
        Screens.returnTo(top, settings);

        // With Kazan chosen, only Olga is left, now in place 1.
        assertEquals("1\nОльга, 25\n", Screens.texts(top.findViewById(R.id.pager_ratings)));
    }

    @Test
    public void aLowRatingOfTheAppSendsTheUsersComplaint() {
        // The app asks for a rating three days after its first start.
        MambaApplication.getSettings().setLastVoteDate(System.currentTimeMillis() - 4 * Contest.DAY);
        MambaApplication.getSettings().commitUpdates();
        Activity search = AppHost.signIn(ivan.login, ivan.password);
        AlertDialog invitation = (AlertDialog) ShadowDialog.getLatestDialog();
        // The two stars picked here come back as the "2" that prefixes the saved complaint.
        invitation.findViewById(R.id.dialog_vote_star_2).performClick();
        invitation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Activity complaint = AppHost.current(search);
        EditText text = (EditText) complaint.findViewById(R.id.text);
        View send = complaint.findViewById(R.id.btn_send);

        text.setText("Мало");
        // The four-letter text keeps the send button disabled; the longer one below can be sent.
        assertFalse(send.isEnabled());
        text.setText("Мало анкет");
        send.performClick();
        AppHost.settle();

        assertEquals("Спасибо за отзыв!", ShadowToast.getTextOfLatestToast());
        // The server records each complaint as the star count, a colon and the text.
        assertEquals(Arrays.asList("2: Мало анкет"), contest.evaluations);
    }
}
