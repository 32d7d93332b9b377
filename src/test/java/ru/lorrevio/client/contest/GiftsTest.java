/*
 * Tests of gifts on a member's profile. Each test gets the server's Contest data and two members,
 * olga and ivan, made through Screens.member. profile signs a member in, opens the top-100 screen
 * and taps a card by its text to reach that profile. gift finds a shop item by its price label.
 * The tests send a gift from the shop and read it on the profile's gifts tab, change a sent gift
 * through its context menu, and try a gift that costs more than the balance.
 */
package ru.lorrevio.client.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.activity.PayBySMSActivity;
import standin.server.Contest;
import standin.server.Member;

/** Job 23: gifts on a profile and sending a new one. */
@RunWith(RobolectricTestRunner.class)
public class GiftsTest {

    private final Contest contest = Contest.of(AppHost.server());
    private final Member olga = Screens.member("olga", "Ольга", 25, "F", "Казань", 1);
    private final Member ivan = Screens.member("ivan", "Иван", 30, "M", "Москва", 1);

    @Test
    public void aGiftSentIsInTheReceiversList() {
        // A balance of 10 covers the gift priced 1, leaving 10 - 1 = 9 afterwards.
        ivan.balance = 10;
        Activity profile = profile(ivan, "Ольга, 25");
        Activity shop = Screens.menu(profile, R.id.action_send_gift);
        gift(shop, "1").performClick();
        ((EditText) shop.findViewById(R.id.et_gift_comment)).setText("С праздником");
        shop.findViewById(R.id.btn_make_gift).performClick();
        AppHost.settle();

        // The shop closes itself once the gift is sent.
        assertTrue(shop.isFinishing());
        // Tab 4 of the profile is the gift list read below.
        Screens.tab(profile, 4);
        // Texts are joined one per line: the sender's card and then the comment.
        assertEquals("Иван, 30\nС праздником\n", Screens.texts(Screens.loaded(profile, R.id.list)));
        assertEquals(9, ivan.balance);
    }

    @Test
    public void theSenderHidesTheAuthorAndDeletesTheComment() {
        // The gift is sent straight through the server's data, so the profile's list opens with
        // this one gift at position 0.
        contest.send(ivan, olga, contest.shopGift(1), "Привет", false);
        Activity profile = profile(ivan, "Ольга, 25");
        Screens.tab(profile, 4);
        ListView list = (ListView) Screens.loaded(profile, R.id.list);

        Screens.contextMenu(list.getChildAt(0), "Удалить комментарий");
        // Deleting the comment leaves only the sender's line in the row.
        assertEquals("Иван, 30\n", Screens.texts(list));
        Screens.contextMenu(list.getChildAt(0), "Скрыть, что подарок от меня");
        // Once the author is hidden, the sender sees a notice in place of its own card.
        assertEquals("Только получатель знает, что подарок от вас\n", Screens.texts(list));

        // The server keeps an empty comment, not a missing one.
        assertEquals("", contest.gifts.get(0).comment);
        assertTrue(contest.gifts.get(0).hideAuthor);
    }

    @Test
    public void aGiftTheBalanceCannotPayForStaysUnsentBehindThePayment() {
        Activity profile = profile(ivan, "Ольга, 25");
        Activity shop = Screens.menu(profile, R.id.action_send_gift);
        // ivan's balance was never set and the assertion below reads 0, so the gift priced 5
        // cannot be paid from it.
        gift(shop, "5").performClick();
        shop.findViewById(R.id.btn_make_gift).performClick();
        AppHost.settle();

        Activity payment = AppHost.current(shop);
        assertEquals(PayBySMSActivity.class, payment.getClass());
        // The payment screen shows the SMS text with the receiver's id and the number to send it
        // to.
        assertTrue(AppHost.screenText(payment).contains("GIFT 3 " + olga.id + "\nна номер\n7522\n"));
        // Nothing was recorded as sent and the balance is untouched; the gift waits on the
        // payment.
        assertTrue(contest.gifts.isEmpty());
        assertEquals(0, ivan.balance);
    }

    /** Signs the member in and opens the profile of a member of the top 100 by its card. */
    private static Activity profile(Member member, String card) {
        Activity top = Screens.open(member, R.id.btn_menu_top100);
        Screens.tap(top, card);
        return AppHost.current(top);
    }

    /** The shop's gift of this price. */
    private static View gift(Activity shop, String cost) {
        // The strip is scanned child by child; if no price label matches, the AssertionError below
        // fails the test.
        ViewGroup strip = (ViewGroup) shop.findViewById(R.id.gifts_strip);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View gift = strip.getChildAt(i);
            if (cost.equals(((TextView) gift.findViewById(R.id.txt_coin)).getText().toString())) {
                return gift.findViewById(R.id.btn_gift);
            }
        }
        throw new AssertionError("no gift for " + cost);
    }
}
