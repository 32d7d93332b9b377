/*
 * Tests for the paid services: lifting a profile in search for coins, the real-profile phone
 * check, VIP for coins or by SMS, and buying coins in the store. Setup adds one member whose
 * balance, photos and vip flag each test sets directly and then reads back, which shows what the
 * app charged or granted. Per-member service flags such as real and realCode live in
 * ServiceState.of(server).account(member). IabHelper keeps a static inventory shared by every
 * helper, so the @After method empties it between tests.
 */
package ru.lorrevio.client.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.purchase.IabHelper;
import com.android.vending.purchase.Purchase;
import com.android.vending.purchase.SkuDetails;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.activity.GetRealActivity;
import ru.lorrevio.client.ui.activity.GetVipActivity;
import ru.lorrevio.client.ui.activity.PayBySMSActivity;
import standin.server.Member;
import standin.server.ServiceState;
import standin.server.StandInServer;

/** Job 24: VIP, the lift in search, the real-profile check, pay by SMS, coins and the store. */
@RunWith(RobolectricTestRunner.class)
public class PaidServicesTest {

    /**
     * This server is the one AppHost.server returns, the same one the app talks to, so changes to
     * members here are what the app sees.
     */
    private StandInServer server;
    private Member anna;

    @Before
    public void addMember() {
        server = AppHost.server();
        anna = server.addMember("anna", "anna2024", "Анна", 27, "F", "Москва");
    }

    @After
    public void emptyStore() {
        // The inventory is static, so an item put there by one test would otherwise still be owned
        // in the next test.
        IabHelper.clearTestInventory();
    }

    @Test
    public void liftsTheProfileInSearchForCoins() {
        // A second member with a photo in the same city puts this member in second place, which is
        // why the screen reads "2 месте" before the lift.
        server.addMember("olga", "olga2024", "Ольга", 25, "F", "Москва").photos.add(server.url() + "/olga.jpg");
        anna.photos.add(server.url() + "/anna.jpg");
        anna.balance = 100;
        // Marking the account as checked lets the lift go straight through. Without it the tap
        // opens the real-profile check, as the third test shows.
        ServiceState.of(server).account(anna).real = true;
        Activity serp = AppHost.signIn("anna", "anna2024");

        Activity up = Ui.click(serp, serp.findViewById(R.id.fab));
        assertTrue(Ui.dialogText().contains("Поднятая анкета показывается в поиске первой"));
        assertTrue(AppHost.screenText(up).contains("Ваша анкета на 2 месте в поиске\n"));
        Ui.click(up, up.findViewById(R.id.btn_get_up));

        assertEquals("Анкета поднята на 1 место в поиске", ShadowToast.getTextOfLatestToast());
        assertTrue(up.isFinishing());
        // The balance falls from 100 to 50, so one lift costs 50 coins.
        assertEquals(50, anna.balance);
    }

    @Test
    public void aProfileWithoutAPhotoTakesNoPartInSearch() {
        anna.balance = 100;
        Activity serp = AppHost.signIn("anna", "anna2024");

        Activity up = Ui.click(serp, serp.findViewById(R.id.fab));

        assertTrue(AppHost.screenText(up).contains("Анкеты без фото не участвуют в поиске"));
        // This accepts either form of "no lift button": the view may be absent from the layout or
        // only hidden.
        assertTrue(up.findViewById(R.id.btn_get_up) == null || !up.findViewById(R.id.btn_get_up).isShown());
    }

    @Test
    public void anUncheckedProfileIsLiftedOnlyAfterTheRealCheck() {
        server.addMember("olga", "olga2024", "Ольга", 25, "F", "Москва").photos.add(server.url() + "/olga.jpg");
        anna.photos.add(server.url() + "/anna.jpg");
        anna.balance = 100;
        Activity serp = AppHost.signIn("anna", "anna2024");
        Activity up = Ui.click(serp, serp.findViewById(R.id.fab));

        Activity real = Ui.click(up, up.findViewById(R.id.btn_get_up));
        assertEquals(GetRealActivity.class, real.getClass());
        // Opening the check charges nothing, so the balance is still the 100 set above.
        assertEquals(100, anna.balance);
        assertTrue(submit(real, "12345").contains("Укажите номер мобильного телефона"));
        // The phone is typed with spaces and a dash, and the reply shows it normalised to
        // "+79161234567".
        assertTrue(submit(real, "+7 916 123-45-67").contains("Код отправлен на +79161234567"));
        assertTrue(submit(real, "0000").contains("Неверный код"));
        // The correct code is read from the server's state for this account, so the test does not
        // depend on how the code is chosen.
        submit(real, ServiceState.of(server).account(anna).realCode);

        assertEquals("Анкета проверена", ShadowToast.getTextOfLatestToast());
        assertTrue(real.isFinishing());
        assertTrue(ServiceState.of(server).account(anna).real);
        // The lift screen is still under the finished check, and a second tap now lifts because
        // the account is marked real.
        Ui.click(up, up.findViewById(R.id.btn_get_up));
        assertEquals("Анкета поднята на 1 место в поиске", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vipIsGivenOnlyForTheCoinsOfItsTariff() {
        anna.balance = 100;
        Activity form = privacySettings();

        Activity vip = Ui.click(form, form.findViewById(R.id.btn_getvip));
        assertEquals(GetVipActivity.class, vip.getClass());
        // The store list is empty because the static inventory holds no product details in this
        // test.
        assertEquals(0, ((ListView) vip.findViewById(R.id.lv_products)).getAdapter().getCount());
        Ui.click(vip, "VIP на 30 дн.");
        assertFalse(anna.vip);
        // The 30-day tariff costs 450 coins, more than the 100 held, so neither the vip flag nor
        // the balance changes.
        assertEquals(100, anna.balance);
        assertTrue(AppHost.screenText(vip).contains("VIP на 30 дн.\n450\n"));

        Ui.click(vip, "VIP на 1 дн.");
        assertTrue(Ui.dialogText().contains("VIP на 1 дн. подключён"));
        assertTrue(anna.vip);
        // The 1-day tariff takes 100 − 70 = 30 coins.
        assertEquals(70, anna.balance);

        vip.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(form);
        // Pausing and resuming the form makes it reload, which is what hides the VIP offer once
        // the member has VIP.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(form);
        assertFalse(AppHost.screenText(form).contains("Получить VIP-статус"));
    }

    @Test
    public void withoutCoinsVipIsOfferedBySmsAndStaysUnpaid() {
        // The device is given telephony before any screen opens; the SMS offer is then found on
        // the VIP screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Activity form = privacySettings();
        Activity vip = Ui.click(form, form.findViewById(R.id.btn_getvip));

        Activity sms = Ui.click(vip, "VIP на 7 дн. по SMS");
        assertEquals(PayBySMSActivity.class, sms.getClass());
        assertEquals("VIP " + anna.id, ((TextView) sms.findViewById(R.id.tv_sms_code)).getText().toString());
        ((Spinner) sms.findViewById(R.id.sp_operators)).setSelection(1);
        // The spinner reports its selection through a listener, so pending work is run before the
        // cost text is read.
        AppHost.settle();
        assertEquals("Стоимость услуги: 105 руб.", ((TextView) sms.findViewById(R.id.tv_sms_cost)).getText().toString());
        sms.findViewById(R.id.btn_sms_pay).performClick();

        // Paying only starts an activity with the SMS address and body, so the vip flag stays
        // false afterwards.
        Intent message = shadowOf(sms).getNextStartedActivity();
        assertEquals("7132", message.getStringExtra("address"));
        assertEquals("VIP " + anna.id, message.getStringExtra("sms_body"));
        assertFalse(anna.vip);
    }

    @Test
    public void coinsShowTheStorePricesAndTheStoreAnswersUnpaid() {
        anna.balance = 120;
        // With these details in the inventory, the coins tab lists the product under the balance
        // as "100" and " — 99,00 руб.".
        IabHelper.putTestSkuDetails(new SkuDetails("coins_100", "99,00 руб.", "100 монет"));
        Activity coins = coins();
        assertTrue(AppHost.screenText(coins).contains("120\n100\n — 99,00 руб.\n"));

        // Buying goes to launchPurchaseFlow, which always reports billing unavailable, so the
        // balance stays 120.
        Ui.click(coins, " — 99,00 руб.");

        assertTrue(Ui.dialogText().contains("Billing unavailable"));
        assertEquals(120, anna.balance);
    }

    @Test
    public void aPurchaseTheStoreDidNotConfirmIsNotCredited() {
        Activity serp = AppHost.signIn("anna", "anna2024");
        // The purchase is owned before the coins tab opens, so the tab's inventory query finds it.
        // Its signature is "forged", and the balance stays 0.
        IabHelper.putTestPurchase(new Purchase("inapp", "coins_1000", "{\"productId\":\"coins_1000\"}", "forged"));

        coins(serp);

        assertTrue(Ui.dialogText().contains("Покупка не подтверждена магазином"));
        assertEquals(0, anna.balance);
    }

    //********************************************************************************************

    private Activity privacySettings() {
        Activity serp = AppHost.signIn("anna", "anna2024");
        Activity settings = Ui.click(serp, serp.findViewById(R.id.btn_menu_settings));
        // The privacy form is where the get-VIP button is found.
        return Ui.click(settings, "Приватность");
    }

    private Activity coins() {
        return coins(AppHost.signIn("anna", "anna2024"));
    }

    /** Profile, then the coins tab. */
    private Activity coins(Activity serp) {
        // The coins screen is reached through the profile's "МОНЕТЫ" tab.
        Activity profile = Ui.click(serp, serp.findViewById(R.id.btn_menu_profile));
        return Ui.click(profile, "МОНЕТЫ");
    }

    /** Types into the form's field, taps OK and returns the screen's texts. */
    private static String submit(Activity form, String value) {
        ((TextView) form.findViewById(R.id.edt_value)).setText(value);
        shadowOf(form).clickMenuItem(R.id.action_ok);
        // Pending work is run before the texts are read, so the returned text includes any error
        // or result that OK produced.
        AppHost.settle();
        return AppHost.screenText(form);
    }
}
