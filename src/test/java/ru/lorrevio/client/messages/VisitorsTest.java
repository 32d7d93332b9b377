/*
 * Tests the visitors screen reached from the side menu. It checks that the visitors are listed and
 * the new-visits counter is cleared on opening, that the statistics tab totals the day and counts
 * visits by source, and that scrolling to the end of the list loads further pages until every
 * visitor is listed.
 */
package ru.lorrevio.client.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import ru.lorrevio.client.model.response.StatisticsResponse;
import ru.lorrevio.client.ui.activity.HitListActivity;
import ru.lorrevio.client.ui.adapter.StatisticsAdapter;
import standin.server.Member;

public class VisitorsTest extends MailTest {

    @Test
    public void visitorsAndTheirStatisticsAreShown() {
        Member anna = Mail.member("anna", "Анна", "F");
        anna.mailbox.visit(Mail.member("boris", "Борис", "M"), "direct");
        anna.mailbox.visit(Mail.member("vera", "Вера", "F"), "search");
        Activity start = Mail.signIn(anna);
        // Two visits give the counter "2".
        assertEquals("2", ((TextView) start.findViewById(R.id.txt_new_visitors)).getText().toString());

        Activity visitors = Mail.menu(start, R.id.btn_menu_visitors);
        assertEquals(HitListActivity.class, visitors.getClass());
        assertNotNull(Mail.find(visitors, "Борис"));
        assertNotNull(Mail.find(visitors, "Вера"));
        // Opening the list marks the visits as seen on the server, so the counter is hidden.
        assertEquals(0, anna.newVisits);
        assertFalse(visitors.findViewById(R.id.txt_new_visitors).isShown());

        Mail.tab(visitors, 1);
        // The statistics tab totals both of the day's visits.
        assertEquals("2", ((TextView) visitors.findViewById(R.id.statistic_day_total_number)).getText().toString());
        ListView sources = (ListView) visitors.findViewById(R.id.lv_statistics);
        // The statistics list has header views, so its adapter is a HeaderViewListAdapter, which
        // is unwrapped to reach the StatisticsAdapter.
        StatisticsAdapter counts = (StatisticsAdapter) ((HeaderViewListAdapter) sources.getAdapter()).getWrappedAdapter();
        // Adds up the counts of every item named "Поиск". Only vera's visit came with the source
        // "search", so the expected sum is 1.
        int search = 0;
        for (StatisticsResponse.StatItem item : counts.getItems()) {
            search += item.name.equals("Поиск") ? item.count : 0;
        }
        assertEquals(1, search);
    }

    @Test
    public void pagingToTheEndListsEveryVisitor() {
        Member anna = Mail.member("anna", "Анна", "F");
        // 61 visitors are added so that listing them all needs more than one load. Each name ends
        // with "." so that "Гость 1." cannot match inside "Гость 10.".
        for (int i = 1; i <= 61; i++) {
            anna.mailbox.visit(Mail.member("guest" + i, "Гость " + i + ".", "M"), "direct");
        }
        Activity visitors = Mail.menu(Mail.signIn(anna), R.id.btn_menu_visitors);
        ListView list = (ListView) Mail.view(Mail.page(visitors), R.id.list);
        // The list is scrolled to its end twice, and each pass moves the main looper's clock 100
        // ms ahead so delayed tasks run before settling, letting the next page load.
        for (int i = 0; i < 2; i++) {
            list.setSelection(list.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AppHost.settle();
        }

        StringBuilder names = new StringBuilder();
        // getView with a null convertView builds each row anew, so rows that are off screen are
        // read too.
        for (int i = 0; i < list.getCount(); i++) {
            // Collects the texts of all the row's text views (the predicate never matches).
            AppHost.find(list.getAdapter().getView(i, null, list),
                    v -> v instanceof TextView && names.append(((TextView) v).getText()) == null);
        }
        for (int i = 1; i <= 61; i++) {
            // The collected names are the failure message, showing what was listed.
            assertTrue(names.toString(), names.toString().contains("Гость " + i + "."));
        }
    }
}
