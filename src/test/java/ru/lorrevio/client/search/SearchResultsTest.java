/*
 * Checks the search results grid against the in-process server's members: the default and "Онлайн"
 * tabs, paging on the "Новые" tab, and the empty view. Expected names come from the server's own
 * list through names, so they follow its order and leave out the signed-in member.
 */
package ru.lorrevio.client.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.activity.SerpActivity;
import standin.server.Member;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {

    @Test
    public void gridShowsTheMembersFoundAndATabChangesThem() {
        Activity serp = Screens.signInAmong(60);

        assertEquals(SerpActivity.class, serp.getClass());
        // The default tab lists exactly the crowd members in Moscow, in server order.
        assertEquals(names(m -> m.city.equals("Москва")), Screens.names(Screens.grid(serp)));

        Screens.tab(serp, "Онлайн");
        assertEquals(names(m -> m.online), Screens.names(Screens.grid(serp)));
    }

    @Test
    public void pullingAtTheEndLoadsTheNextPage() {
        Activity serp = Screens.signInAmong(120);
        Screens.tab(serp, "Новые");
        GridView grid = Screens.grid(serp);
        List<String> newestFirst = names(m -> true);
        // The "Новые" tab lists the newest first, taken here as the server order reversed. A page
        // holds 80 names, so 120 members need two pages.
        java.util.Collections.reverse(newestFirst);
        assertEquals(newestFirst.subList(0, 80), Screens.names(grid));

        // Selecting item 79, the last one loaded, puts the grid at its end, so a pull on its
        // parent fetches the next page; afterwards all 120 names are listed.
        grid.setSelection(79);
        AppHost.settle();
        pullUp((View) grid.getParent());

        assertEquals(newestFirst, Screens.names(grid));
    }

    @Test
    public void aSearchWithoutMatchesShowsTheEmptyView() {
        // The only other member lives in Kazan rather than Moscow, so the search finds nobody.
        AppHost.server().addMember("pavel", "pavel2024", "Павел", 30, "M", "Казань");
        Activity serp = Screens.signInAmong(0);

        assertTrue(serp.findViewById(R.id.empty).isShown());
        assertFalse(Screens.grid(serp).isShown());
    }

    /** Names of the crowd members but Anna who pass the test, in the server's order. */
    static List<String> names(java.util.function.Predicate<Member> test) {
        List<String> names = new ArrayList<>();
        for (Member m : AppHost.server().members()) {
            // Members are skipped by login, so the signed-in member never appears among the
            // expected names.
            if (!m.login.equals("anna") && test.test(m)) {
                names.add(m.name);
            }
        }
        return names;
    }

    /** Drags a finger up over the view, as a user pulls the end of a list. */
    static void pullUp(View view) {
        // One gesture shares a single down time: down at y 400, moves to 300 and then 100, up at
        // 100. This is a 300-pixel upward drag over 30 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 100, 0));
        AppHost.settle();
    }
}
