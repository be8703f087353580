/*
 * Starts an emulator loaded from the settings file "emulator-classic.properties" and connects to
 * it over IP at the port the emulator reports. It then checks that ControllerFactory builds an
 * SMB2000 from it, with the expected firmware version and port list. Finally it sets "Speed" on
 * one port and reads the same value back through the matching get message.
 */
package com.jalririx.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalririx.tc.core.cmq.ClassicController;
import com.jalririx.tc.core.cmq.ContainerFactory;
import com.jalririx.tc.core.cmq.Controller;
import com.jalririx.tc.core.cmq.ControllerFactory;
import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.cmq.IPConnection;
import com.jalririx.tc.core.cmq.Port;
import com.jalririx.tc.core.cmq.PortGroup;
import com.jalririx.tc.core.cmq.SMB2000;
import com.jalririx.tc.core.pcm.PropertyContainer;

import org.junit.Test;

public class ClassicChassisTest
{
    /** The emulator as a Classic chassis: an SMB2000 with its cards' ports, and a set with a byte of 0x80 or more read back through a get. */
    @Test
    public void classicControllerAndRoundTrip() throws Exception
    {
        Emulator emulator = new Emulator(0, EmulatorState.loadSettings("emulator-classic.properties"));
        // As a daemon, the emulator's thread does not keep the JVM running if the test fails
        // before close is reached.
        emulator.setDaemon(true);
        emulator.start();
        IPConnection conn = new IPConnection("127.0.0.1", emulator.getPort());
        conn.open();
        Controller c = ControllerFactory.getControllerOnConnection(conn);
        // The finally block disconnects the controller and closes the emulator even when an
        // assertion fails.
        try {
            assertTrue(c instanceof SMB2000);
            assertEquals("Production release: 6.50.4.0", ((ClassicController) c).getFirmwareVersion());
            PortGroup ports = c.getPorts();
            assertEquals(3, ports.size());
            // The index passed to portAt is zero-based and differs from the slot: the third port,
            // at index 2, sits in slot 3.
            Port p = ports.portAt(2);
            assertEquals(3, p.getSlot());
            assertEquals("ML-7710", p.getModel());
            FirmwareMessage set = p.getMessageWithName("Set Port Configuration");
            // The container is built from the set message's structure list, so it has that
            // message's fields; only Speed is changed.
            PropertyContainer values = ContainerFactory.makeContainerFromStructureList(set.getStructureList());
            values.getProperty("Speed").setValue("12198");
            assertFalse(p.sendMessage(set, values).getError());
            // The get takes no values container, and its reply data carries the stored Speed.
            PropertyContainer back = p.sendMessage(p.getMessageWithName("Get Port Configuration")).getData();
            assertEquals("12198", back.getProperty("Speed").getValue());
        } finally {
            c.disconnect();
            emulator.close();
        }
    }
}
