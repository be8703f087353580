/*
 * Drives the EventResultMulticaster singleton with a Collector that queues each event it is given.
 * Each check polls the Collector, waiting up to 5 seconds for an expected event and 300 ms to show
 * that none comes. Each test removes its own registration at the end, since the singleton keeps
 * interests between tests.
 */
package com.jalririx.tc.core.erm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.pcm.AbstractProperty;
import com.jalririx.tc.core.pcm.AbstractPropertyContainer;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.TextStringWithoutArray;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Property, container and progress events reach the listeners registered on the multicaster. */
public class MulticasterCallbackTest {

    /** Collects the events it is called with. */
    static class Collector implements TCEventListener {
        /**
         * The queue is unbounded and thread-safe, so handleTCEvent never blocks whoever delivers
         * the event.
         */
        final LinkedBlockingQueue events = new LinkedBlockingQueue();
        public void handleTCEvent(PropertyContainer event) {
            events.add(event);
        }
        PropertyContainer next(long ms) throws InterruptedException {
            // Returns null when nothing arrives within ms, which the absence checks rely on.
            return (PropertyContainer) events.poll(ms, TimeUnit.MILLISECONDS);
        }
    }

    private static String value(PropertyContainer event, String name) {
        return event.getProperty(name).getValue();
    }

    private static Property textProperty(String name) {
        // Creates a one-element TextString property with default "a", so the later values "b" and
        // "c" each change it.
        return new TextStringWithoutArray(AbstractProperty.createValidPropertyInfo(
                name, "TextString", 1, true, "a", null, null));
    }

    @Test
    public void propertySetFiresPropertyCallbackWithItsName() throws Exception {
        EventResultMulticaster erm = EventResultMulticaster.getInstance();
        PropertyContainer pc = AbstractPropertyContainer.createPC("port", 1);
        Property watched = textProperty("Speed");
        pc.appendProperty(watched);
        pc.appendProperty(textProperty("Other"));
        Collector listener = new Collector();
        EventInterest interest = erm.registerPropertyInterest(listener, 1, pc, "Speed");

        // Other changes first, so the only event expected is the one from Speed.
        pc.getProperty("Other").setValue("b", 0);
        watched.setValue("b", 0);
        PropertyContainer event = listener.next(5000);
        assertEquals("ER_PROPERTY", value(event, "EventReason"));
        assertEquals("Speed", value(event, "Property"));
        assertNull("only the named property is reported", listener.next(300));

        erm.unregisterInterest(interest);
        watched.setValue("c", 0);
        assertNull("an unregistered listener gets nothing", listener.next(300));
    }

    @Test
    public void childAppendedFiresContainerCallback() throws Exception {
        EventResultMulticaster erm = EventResultMulticaster.getInstance();
        PropertyContainer parent = AbstractPropertyContainer.createPC("card", 1);
        Collector listener = new Collector();
        erm.registerPCInterest(listener, 2, parent, 2);

        PropertyContainer child = AbstractPropertyContainer.createPC("port", 1);
        assertTrue(parent.appendPropertyContainer(child));
        PropertyContainer event = listener.next(5000);
        assertEquals("ER_CONTAINER_ADDED", value(event, "EventReason"));
        // Removes the registration made above under application id 2.
        erm.unregisterApplication(2);
    }

    @Test
    public void progressReachesCallbackUpTo100AndStopsAfterUnregister() throws Exception {
        EventResultMulticaster erm = EventResultMulticaster.getInstance();
        Collector listener = new Collector();
        // Registers interest in progress events for id 77 under application 3.
        EventInterest interest = erm.registerProgressInterest(listener, 3, 77);

        // Progress for id 78 must be ignored, so the first event polled is status 0 of id 77.
        erm.notifyProgressEvent(78, 10, 0, "0", "0", "other action");
        // Sends statuses 0, 50 and 100, which must arrive in that order with no fourth event.
        for (int status = 0; status <= 100; status += 50)
            erm.notifyProgressEvent(77, status, 0, "0", "0", "apply");
        for (int status = 0; status <= 100; status += 50)
            assertEquals("" + status, value(listener.next(5000), "Status"));
        assertNull(listener.next(300));

        assertTrue(interest.removeFromList());
        erm.notifyProgressEvent(77, 100, 0, "0", "0", "apply");
        assertNull(listener.next(300));
    }

    @Test
    public void apiUnRegisterCallbackRemovesTheInterest() {
        PropertyContainer pc = AbstractPropertyContainer.createPC("stream", 0);
        TCEventListener proxy = Api.registerPropertyContainerEvent(4, pc, 1, 0, 0);
        // At least one PC interest exists once the proxy is registered.
        assertTrue(EventResultMulticaster.getInstance().getPCInterestList().size() > 0);
        Api.unRegisterCallback(proxy);
        java.util.Iterator it = EventResultMulticaster.getInstance().getPCInterestList().iterator();
        // No remaining interest may hold the proxy as its listener.
        while (it.hasNext())
            assertTrue(((EventInterest) it.next()).getListener() != proxy);
    }
}
