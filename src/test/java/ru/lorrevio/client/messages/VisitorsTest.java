package ru.lorrevio.client.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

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
        assertEquals("2", ((TextView) start.findViewById(R.id.txt_new_visitors)).getText().toString());

        Activity visitors = Mail.menu(start, R.id.btn_menu_visitors);
        assertEquals(HitListActivity.class, visitors.getClass());
        assertNotNull(Mail.find(visitors, "Борис"));
        assertNotNull(Mail.find(visitors, "Вера"));
        assertEquals(0, anna.newVisits);
        assertFalse(visitors.findViewById(R.id.txt_new_visitors).isShown());

        Mail.tab(visitors, 1);
        assertEquals("2", ((TextView) visitors.findViewById(R.id.statistic_day_total_number)).getText().toString());
        ListView sources = (ListView) visitors.findViewById(R.id.lv_statistics);
        StatisticsAdapter counts = (StatisticsAdapter) ((HeaderViewListAdapter) sources.getAdapter()).getWrappedAdapter();
        int search = 0;
        for (StatisticsResponse.StatItem item : counts.getItems()) {
            search += item.name.equals("Поиск") ? item.count : 0;
        }
        assertEquals(1, search);
    }
}
