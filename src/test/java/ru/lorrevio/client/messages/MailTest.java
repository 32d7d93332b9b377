package ru.lorrevio.client.messages;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the messages tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class MailTest {
}
