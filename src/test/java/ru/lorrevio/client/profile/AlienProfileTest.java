/*
 * Checks what a signed-in member can do with another member's profile opened from the search
 * results: wink, add to favourites, complain and ignore, and how the server refuses a repeat or
 * hides a member. Each action goes through the options menu and any confirmation it asks for. The
 * test then reads the latest toast and the Member sets kept on the server.
 */
package ru.lorrevio.client.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import ru.lorrevio.client.search.Screens;
import ru.lorrevio.client.ui.activity.AlienProfileActivity;
import standin.server.Member;

@RunWith(RobolectricTestRunner.class)
public class AlienProfileTest {
    @Test
    public void aMemberFromTheResultsIsWinkedFavouredComplainedAboutAndIgnored() {
        Activity serp = Screens.signInAmong(40);
        Member anna = AppHost.server().member("anna");
        Member m = Screens.member(serp, 1);
        // Screens.member and Screens.open take the same position, so m is the member whose profile
        // is shown.
        Activity profile = Screens.open(serp, 1);

        assertEquals(AlienProfileActivity.class, profile.getClass());
        String shown = AppHost.screenText(profile);
        for (String text : new String[]{m.name + ", " + m.age, m.city, m.aboutMe, m.interests.get(0)}) {
            assertTrue(text, shown.contains(text));
        }

        Screens.menu(profile, R.id.action_wink);
        assertEquals("Вы подмигнули: " + m.name, ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singleton(anna.id), m.winkedBy);

        Screens.menu(profile, R.id.action_add_to_favorite);
        assertEquals(m.name + " в избранном", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singleton(m.id), anna.favorites);

        Screens.menu(profile, R.id.action_complain);
        Screens.pick(Screens.dialog(profile, "ComplaintDialogFragment"), 1);
        assertEquals(profile.getString(R.string.complaint_sent), ShadowToast.getTextOfLatestToast());
        // The reason picked as item 1 of the complaint dialog ends up as one entry in the
        // complained-about member's list.
        assertEquals(Collections.singletonList("Оскорбления: Оскорбления"), m.complaints);

        Screens.menu(profile, R.id.action_add_to_ignore);
        // Ignoring asks for confirmation; pressing the positive button of the latest dialog adds
        // the member to the ignored set.
        Screens.tap(profile, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(m.name + " в игнор-списке", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singleton(m.id), anna.ignored);
    }

    @Test
    public void aSecondWinkIsRefusedAndAnIgnoredMemberLeavesTheResults() {
        Activity serp = Screens.signInAmong(40);
        Member m = Screens.member(serp, 0);
        Activity profile = Screens.open(serp, 0);
        Screens.menu(profile, R.id.action_wink);
        Screens.menu(profile, R.id.action_wink);
        assertEquals("Вы уже подмигивали: " + m.name, ShadowToast.getTextOfLatestToast());
        // The repeat wink only shows the "already winked" toast, leaving winkedBy at one entry.
        assertEquals(1, m.winkedBy.size());

        Screens.menu(profile, R.id.action_add_to_ignore);
        Screens.tap(profile, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        profile.finish();
        // After the profile closes, menu item 100611 on the results screen shows the new list: the
        // ignored member is no longer first, yet others remain.
        Screens.menu(serp, 100611);

        assertFalse(Screens.member(serp, 0) == m);
        assertFalse(Screens.names(Screens.grid(serp)).isEmpty());
    }

    @Test
    public void aProfileGoneSinceTheSearchShowsTheServersMessage() {
        Activity serp = Screens.signInAmong(40);
        // The block is set while holding the server object's lock, so it cannot interleave with
        // code synchronized on that same object. The search already listed the member, so only the
        // profile request sees the change.
        synchronized (AppHost.server()) {
            Screens.member(serp, 0).blocked = true;
        }
        Activity profile = Screens.open(serp, 0);

        // The profile screen shows the "Анкета не найдена" (profile not found) text in place of
        // the profile.
        assertTrue(AppHost.screenText(profile).contains("Анкета не найдена"));
    }
}
