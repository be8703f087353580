/*
 * Registers periodic-results callbacks through Api, with and without an application id, and finds
 * the returned listener's interest on the multicaster singleton by scanning its PC interest list.
 * The checks cover the id the interest carries and the container it watches.
 */
package com.jalririx.tc.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalririx.tc.core.erm.EventInterest;
import com.jalririx.tc.core.erm.EventResultMulticaster;
import com.jalririx.tc.core.erm.TCEventListener;
import com.jalririx.tc.core.pcm.AbstractPropertyContainer;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.Iterator;

import org.junit.Test;

/** The overloads moved from the older copy of Api hand on to the current forms. */
public class ApiOverloadTest {

    /**
     * Matches by listener identity, and returns null when the proxy was never registered, so a
     * later dereference fails the test.
     */
    private static EventInterest findInterest(TCEventListener listener) {
        Iterator iter = EventResultMulticaster.getInstance().getPCInterestList().iterator();
        while (iter.hasNext()) {
            EventInterest interest = (EventInterest) iter.next();
            if (interest.getListener() == listener)
                return interest;
        }
        return null;
    }

    @Test
    public void olderPeriodicResultsCallbackRegistersUnderItsEventId() {
        PropertyContainer pc = AbstractPropertyContainer.createPC("watched", 0);
        TCEventListener proxy = Api.registerPeriodicResultsCallback(42, pc, "1s", 7, 9);
        EventInterest interest = findInterest(proxy);
        assertNotNull(interest);
        assertEquals(42, interest.getApplicationUniqueId());
        // interestedIn(pc) shows that the interest is bound to the watched container.
        assertTrue(interest.interestedIn(pc));

        TCEventListener woId = Api.registerPeriodicResultsCallbackWoId(pc, "1s", 7, 9);
        // The form without an id registers under 0.
        assertEquals(0, findInterest(woId).getApplicationUniqueId());
    }
}
