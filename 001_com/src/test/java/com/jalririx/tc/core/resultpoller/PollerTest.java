package com.jalririx.tc.core.resultpoller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.ch.CommandHandler;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.SchemaTable;
import com.jalririx.tc.core.pcm.Structure;
import com.jalririx.tc.core.translator.ApplyTest;
import com.jalririx.tc.core.translator.TestEmulator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * A registered port gets a Result with the emulator's counters on each poll until it is
 * unregistered.
 */
public class PollerTest
{
    static int results(PropertyContainer port)
    {
        PropertyContainer circuit = ApplyTest.child(port, "Circuit", 0);
        if (circuit.getContainerCountByType("ResultSet") == 0) {
            return (0);
        }
        return (ApplyTest.child(circuit, "ResultSet", 0).getContainerCountByType("Result"));
    }

    @Test(timeout = 60000)
    public void pollsUntilUnregistered() throws Exception
    {
        int id = TestEmulator.clientId();
        assertTrue(Api.applyConfigurationEvenIfLockedAndWait(ApplyTest.configuration(id), id) > 0);
        Structure port = (Structure) ApplyTest.stream(Api.getCurrentConfiguration(), 0, 0).getParent().getParent();

        final List events = Collections.synchronizedList(new ArrayList());
        Poller poller = new Poller(new ResultListener() {
            public void handleTCEvent(PropertyContainer pc) {
                events.add(pc);
            }
        });
        assertTrue(poller.register(port, "L2 Counter Info", 100));
        assertEquals("L2 Counter Info", poller.getRegisteredItems(port)[0]);
        // all pollers share the request list, so an earlier poller may serve some of the polls
        while (results(port) < 3 || events.isEmpty()) {
            Thread.sleep(100);
        }
        PropertyContainer result = ApplyTest.child(ApplyTest.child(ApplyTest.child(port, "Circuit", 0), "ResultSet", 0), "Result", 0);
        // each poll is a message the port received, and its Result reaches the listener
        assertEquals("Result", ((PropertyContainer) events.get(0)).getType());
        assertTrue(Long.parseLong(ApplyTest.child(result, "PortCounters", 0).getProperty("messagesReceived").getValue()) > 0);

        assertTrue(poller.unregister(port, "L2 Counter Info"));
        assertEquals(0, poller.getRegisteredItems(port).length);
        Thread.sleep(1500);
        int n = results(port);
        Thread.sleep(1000);
        assertEquals(n, results(port));
    }

    /**
     * After a registration the poller can't serve (a Card), two ports polled together each get
     * their own counters under their own Circuit: only the second port has transmitted.
     */
    @Test(timeout = 60000)
    public void twoPortsAfterABadRegistration() throws Exception
    {
        int id = TestEmulator.clientId();
        assertTrue(Api.applyConfigurationEvenIfLockedAndWait(ApplyTest.configuration(id), id) > 0);
        Structure[] ports = new Structure[2];
        for (int slot = 0; slot < 2; slot++) {
            ports[slot] = (Structure) ApplyTest.stream(Api.getCurrentConfiguration(), slot, 0).getParent().getParent();
            assertTrue(CommandHandler.getInstance().sendCommand(ports[slot], (Structure) SchemaTable.getInstance().get("TestConfig").createStructure("ClearCounters", id), id));
        }
        assertTrue(CommandHandler.getInstance().sendCommand(ports[1], (Structure) SchemaTable.getInstance().get("TestConfig").createStructure("StartTransmit", id), id));
        // ClearCounters leaves no Result, so only the poller's Results are under the ports

        Poller poller = new Poller(new ResultListener());
        Structure card = (Structure) ports[0].getParent();
        assertTrue(poller.register(card, "L2 Counter Info", 2000));
        for (int slot = 0; slot < 2; slot++) {
            assertTrue(poller.register(ports[slot], "L2 Counter Info", 2000));
        }
        while (results(ports[0]) < 2 || results(ports[1]) < 2) {
            Thread.sleep(100);
        }
        poller.unregister(card, "L2 Counter Info");
        for (int slot = 0; slot < 2; slot++) {
            poller.unregister(ports[slot], "L2 Counter Info");
            PropertyContainer set = ApplyTest.child(ApplyTest.child(ports[slot], "Circuit", 0), "ResultSet", 0);
            Iterator i = set.getContainerIteratorByType("Result");
            while (i.hasNext()) {
                PropertyContainer counters = ApplyTest.child((PropertyContainer) i.next(), "PortCounters", 0);
                assertEquals(slot == 0 ? "0" : "30", counters.getProperty("txFrames").getValue());
            }
        }
    }
}
