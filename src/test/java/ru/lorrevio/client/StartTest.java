package ru.lorrevio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.lorrevio.client.ui.activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserStartsOnTheLoginScreen() {
        Activity activity = AppHost.launch();

        assertEquals(LoginActivity.class, activity.getClass());
        assertTrue(activity.findViewById(R.id.btn_signin).isShown());
        assertTrue(activity.findViewById(R.id.edt_password).isShown());
    }
}
