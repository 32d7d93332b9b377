/*
 * Tests of the photo contest screen opened from the side menu. Members made with Screens.member
 * take part with their photos. A vote is cast either on the screen, by tapping a rating button and
 * letting time pass, or straight into the server's Contest, with an optional time. Tabs 1 to 3
 * show the top, the awards of each period and the member's own photos. Each tab's list is read as
 * newline-joined texts once it has loaded. Two tests also drive VoteTargetWidget and the awards
 * refresh directly, to check that overlapping animations and queued requests still end right.
 */
package ru.lorrevio.client.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import ru.lorrevio.client.service.DataService;
import ru.lorrevio.client.ui.fragment.DivaAwardsFragment;
import ru.lorrevio.client.ui.widget.diva.VoteTargetWidget;
import standin.server.Contest;
import standin.server.Member;

/** Job 20: the photo contest (side menu: contest). */
@RunWith(RobolectricTestRunner.class)
public class PhotoContestTest {

    private final Contest contest = Contest.of(AppHost.server());
    private final Member olga = Screens.member("olga", "Ольга", 25, "F", "Казань", 1);
    private final Member ivan = Screens.member("ivan", "Иван", 30, "M", "Москва", 0);

    @Test
    public void votesOnAPhotoAndSeesItInTheTop() {
        // A second photo gives the screen something to show after the vote on olga's.
        Screens.member("vera", "Вера", 22, "F", "Москва", 1);
        Activity screen = Screens.open(ivan, R.id.btn_menu_diva);
        assertTrue(AppHost.screenText(screen).contains("Ольга, 25"));

        vote(screen, 4);

        assertTrue(AppHost.screenText(screen).contains("Вера, 22"));
        // The vote is on the server with the rating tapped.
        assertEquals(4, contest.votes.get(0).rating);
        Screens.tab(screen, 1);
        // One vote of 4 puts the photo at rank 1 with an average of 4.0.
        assertEquals("1\n4.0\n", Screens.texts(Screens.loaded(screen, R.id.diva_rating_grid)));
    }

    @Test
    public void aVoteRightAfterAResetDuringTheCountStillEndsAndLetsTheNextOneRun() {
        // A bare activity hosts the widget alone, with no screen or server around it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VoteTargetWidget widget = new VoteTargetWidget(activity);
        activity.setContentView(widget);
        List<String> told = new ArrayList<>();
        widget.setListener(new VoteTargetWidget.WidgetListener() {
            public void onVote(VoteTargetWidget widget, int vote) {
            }

            public void onLoadSuccess(VoteTargetWidget widget) {
            }

            public void onLoadError(VoteTargetWidget widget) {
            }

            public void onAnimationComplete(VoteTargetWidget widget) {
                told.add("complete");
            }
        });

        // Three animations run: the first is reset mid-way and a second starts before it could
        // finish, and a third starts after the wait; only two completion callbacks are expected.
        widget.animateInput(9, 4);
        widget.reset();
        widget.animateInput(8, 5);
        Screens.pass(3000);
        widget.animateInput(7, 3);
        Screens.pass(3000);

        assertEquals(List.of("complete", "complete"), told);
    }

    @Test
    public void theTopListsEachPhotoOnceInRankOrderForEitherPeriod() {
        // Ratings per member: ivan gives 5 - i/2, olga gives 5 - (i+1)/2, e.g. i=1 gives 5 and 4,
        // average 4.5; i=6 gives 2 and 2, average 2.0.
        for (int i = 0; i < 7; i++) {
            Member member = Screens.member("m" + i, "Участница " + i, 20 + i, "F", "Казань", 1);
            contest.vote(ivan, Contest.photoId(member, 0), 5 - i / 2);
            contest.vote(olga, Contest.photoId(member, 0), 5 - (i + 1) / 2);
        }
        // A vote of 1 twenty days back falls outside the first period but inside the second, as
        // the two tops below show.
        contest.vote(ivan, Contest.photoId(olga, 0), 1, System.currentTimeMillis() - 20 * Contest.DAY);
        Activity screen = Screens.open(ivan, R.id.btn_menu_diva);

        Screens.tab(screen, 1);

        String top = "1\n5.0\n2\n4.5\n3\n4.0\n4\n3.5\n5\n3.0\n6\n2.5\n7\n2.0\n";
        assertEquals(top, Screens.texts(Screens.loaded(screen, R.id.diva_rating_grid)));
        // The first Spinner in the view tree is taken as the period picker.
        Spinner period = (Spinner) AppHost.find(screen.getWindow().getDecorView(), v -> v instanceof Spinner);
        // To the month and back before the month's request is answered.
        period.setSelection(1);
        // Only 100 ms of the main looper run, so the month's answer is still outstanding when the
        // first period is chosen again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        period.setSelection(0);
        Screens.pass(500);
        // A late answer for the month must not replace the first period's list.
        assertEquals(top, Screens.texts(Screens.loaded(screen, R.id.diva_rating_grid)));
        period.setSelection(1);
        Screens.pass(500);
        // With the month chosen, olga's old photo joins as rank 8 with 1.0.
        assertEquals(top + "8\n1.0\n", Screens.texts(Screens.loaded(screen, R.id.diva_rating_grid)));
    }

    @Test
    public void whenTheVotesRunOutTheLastVoteAndTheServersWordAreShown() {
        Screens.member("vera", "Вера", 22, "F", "Москва", 1);
        // With one vote a day, the first vote on the screen uses up the day's votes.
        contest.votesPerDay = 1;
        Activity screen = Screens.open(ivan, R.id.btn_menu_diva);

        vote(screen, 5);

        assertEquals(popup(screen), "На сегодня голоса закончились, приходите завтра");
        // Opening the screen again still shows olga's photo and the same message.
        screen = Screens.open(ivan, R.id.btn_menu_diva);
        assertTrue(AppHost.screenText(screen).contains("Ольга, 25"));
        assertEquals(popup(screen), "На сегодня голоса закончились, приходите завтра");
    }

    @Test
    public void whenThePhotosRunOutTheServersWordIsShown() {
        // Without another member added, a single vote on olga's photo leaves nothing to rate.
        Activity screen = Screens.open(ivan, R.id.btn_menu_diva);

        vote(screen, 3);

        assertEquals(popup(screen), "Вы оценили все фотографии конкурса");
        assertEquals(1, contest.votes.size());
    }

    @Test
    public void awardsGoToTheBestPhotosOfEachEndedPeriod() {
        Member vera = Screens.member("vera", "Вера", 22, "F", "Москва", 1);
        // current is the start of the period now running: e.g. with 2.5 periods elapsed since
        // PERIODS_START, integer division gives 2, so current is PERIODS_START + 2 periods.
        long current = Contest.PERIODS_START
                + (System.currentTimeMillis() - Contest.PERIODS_START) / Contest.PERIOD * Contest.PERIOD;
        // One day into the previous period, olga gets 5 and vera 3, so olga takes gold and vera
        // silver.
        contest.vote(ivan, Contest.photoId(olga, 0), 5, current - Contest.PERIOD + Contest.DAY);
        contest.vote(ivan, Contest.photoId(vera, 0), 3, current - Contest.PERIOD + Contest.DAY);
        // Two periods back vera is rated alone, so she takes gold there.
        contest.vote(ivan, Contest.photoId(vera, 0), 4, current - 2 * Contest.PERIOD + Contest.DAY);
        // This vote is in the running period, whose winners the list expects as not yet decided.
        contest.vote(olga, Contest.photoId(vera, 0), 5, current + Contest.DAY / 2);
        Activity screen = Screens.open(ivan, R.id.btn_menu_diva);

        Screens.tab(screen, 2);

        // (?s) lets the final .* span lines, and each [^\n]+ stands for a period heading whose
        // text is not checked.
        String expected = "(?s)[^\n]+\nПобедители ещё не определены\n"
                + "[^\n]+\nЗолотая корона\nОльга\n1 место\nСеребряная корона\nВера\n2 место\n"
                + "[^\n]+\nЗолотая корона\nВера\n1 место\n.*";
        String awards = Screens.texts(Screens.loaded(screen, R.id.users_list));
        assertTrue(awards, awards.matches(expected));

        // A refresh while the periods' requests of the previous load are still queued.
        DivaAwardsFragment fragment = null;
        // The loop keeps the last DivaAwardsFragment found; with none, the refresh below throws.
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            fragment = f instanceof DivaAwardsFragment ? (DivaAwardsFragment) f : fragment;
        }
        // The first refresh queues requests; only one is run by hand before a second refresh
        // starts, and the list must still end as expected.
        fragment.onRefreshPressed();
        // The service is built for the next started intent only and handles that one, leaving the
        // rest queued.
        Robolectric.buildIntentService(DataService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().handleIntent().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        fragment.onRefreshPressed();
        AppHost.settle();
        awards = Screens.texts(Screens.loaded(screen, R.id.users_list));
        assertTrue(awards, awards.matches(expected));
    }

    @Test
    public void myParticipationShowsTheMemberSPhotosWithTheirPlaces() {
        Member vera = Screens.member("vera", "Вера", 22, "F", "Москва", 1);
        // olga's photo gets 4 and 5 for 4.5 and vera's gets 5, so olga's photo ranks 2.
        contest.vote(ivan, Contest.photoId(vera, 0), 5);
        contest.vote(ivan, Contest.photoId(olga, 0), 4);
        contest.vote(vera, Contest.photoId(olga, 0), 5);
        Activity screen = Screens.open(olga, R.id.btn_menu_diva);

        Screens.tab(screen, 3);

        assertEquals("2\n4.5\n", Screens.texts(Screens.loaded(screen, R.id.diva_rating_grid)));
    }

    private static void vote(Activity screen, int rating) {
        // Buttons are indexed from 0, so rating 4 taps child 3.
        ViewGroup input = (ViewGroup) Screens.shown(screen, R.id.diva_vote_target_rating_input);
        input.getChildAt(rating - 1).performClick();
        AppHost.settle();
        Screens.pass(3000);
    }

    private static String popup(Activity screen) {
        TextView popup = (TextView) Screens.shown(screen, R.id.diva_fragment_popup_error_textview);
        // The popup text is null when Screens.shown returns no view.
        return popup == null ? null : popup.getText().toString();
    }
}
