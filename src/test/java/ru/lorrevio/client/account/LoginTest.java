package ru.lorrevio.client.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.ui.activity.SerpActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void signsInWithLoginAndPassword() {
        AppHost.server().addMember("anna", "anna2024", "Анна", 27, "F", "Москва");

        assertEquals(SerpActivity.class, AppHost.signIn("anna", "anna2024").getClass());
    }
}
