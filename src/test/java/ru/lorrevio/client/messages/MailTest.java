package ru.lorrevio.client.messages;

import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Base of the messages tests. Robolectric keeps the app's statics between the tests of a run,
 * and the support library's LocalBroadcastManager would still hand the API replies to the
 * screens of an earlier test, which then act on them too; each test starts with a fresh one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MailTest {

    @Before
    public void freshBroadcasts() throws ReflectiveOperationException {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
