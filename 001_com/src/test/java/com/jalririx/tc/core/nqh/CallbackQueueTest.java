/*
 * Feeds three events for one listener through the NotifyQueueHandler singleton. It checks that
 * their names arrive in order, even though the listener throws an UnsatisfiedLinkError on the
 * first event. The listener records each name before throwing, so "first" is seen too.
 */
package com.jalririx.tc.core.nqh;

import static org.junit.Assert.assertEquals;

import com.jalririx.tc.core.erm.TCEventListener;
import com.jalririx.tc.core.pcm.AbstractPropertyContainer;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The notify queue calls a listener in order, and keeps going after the listener throws an Error. */
public class CallbackQueueTest {

    @Test
    public void eventsArriveInOrderEvenAfterListenerError() throws Exception {
        final LinkedBlockingQueue names = new LinkedBlockingQueue();
        TCEventListener listener = new TCEventListener() {
            public void handleTCEvent(PropertyContainer event) {
                names.add(event.getName());
                // Throwing an Error rather than an Exception checks that delivery continues past
                // either kind.
                if (event.getName().equals("first"))
                    throw new UnsatisfiedLinkError("native handler missing");
            }
        };
        NotifyQueueHandler nqh = NotifyQueueHandler.getInstance();
        nqh.addEventListenerPair(AbstractPropertyContainer.createPC("first", 0), listener);
        nqh.addEventListenerPair(AbstractPropertyContainer.createPC("second", 0), listener);
        nqh.addEventListenerPair(AbstractPropertyContainer.createPC("third", 0), listener);

        // Each poll waits up to 5 seconds, and a missing event gives null, which fails the
        // comparison.
        assertEquals("first", names.poll(5, TimeUnit.SECONDS));
        assertEquals("second", names.poll(5, TimeUnit.SECONDS));
        assertEquals("third", names.poll(5, TimeUnit.SECONDS));
    }
}
