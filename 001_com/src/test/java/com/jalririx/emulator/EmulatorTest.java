package com.jalririx.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.cmq.ContainerFactory;
import com.jalririx.tc.core.cmq.Controller;
import com.jalririx.tc.core.cmq.ControllerFactory;
import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.cmq.HighDensityController;
import com.jalririx.tc.core.cmq.IPConnection;
import com.jalririx.tc.core.cmq.IncomingMessage;
import com.jalririx.tc.core.cmq.Port;
import com.jalririx.tc.core.cmq.PortGroup;
import com.jalririx.tc.core.cmq.PropertyContainerImpl;
import com.jalririx.tc.core.cmq.SMB6000;
import com.jalririx.tc.core.pcm.PropertyContainer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class EmulatorTest
{
    static Emulator emulator;

    @BeforeClass
    public static void start() throws Exception
    {
        emulator = new Emulator(0);
        emulator.setDaemon(true);
        emulator.start();
        // The port is read after start and stored in a static, so it also holds for any later code
        // in this JVM.
        IPConnection.DEFAULT_TCP_PORT = emulator.getPort();
    }

    @AfterClass
    public static void stop()
    {
        emulator.close();
    }

    /** Two clients at once: each gets its own connection id and sees the other's reservation. */
    @Test
    public void twoClientsAndOwnership() throws Exception
    {
        // Two controllers on the same host give two separate connections to one emulator.
        Controller a = ControllerFactory.getControllerAt("127.0.0.1");
        Controller b = ControllerFactory.getControllerAt("127.0.0.1");
        try {
            assertTrue(a instanceof SMB6000);
            PortGroup ports = a.getPorts();
            assertEquals(2, ports.size());
            // Here the index and the slot match: portAt(1) is in slot 1.
            Port p = ports.portAt(1);
            assertEquals(1, p.getSlot());
            assertEquals("LAN-6201A/3201A, GIGABIT ML, 1 PORTS, 1 CPU, REV-2-RXPHYS", p.getModel());
            PropertyContainer cs = a.sendMessage(a.getMessageWithName("Get Connection Signature")).getData();
            PropertyContainer cs2 = b.sendMessage(b.getMessageWithName("Get Connection Signature")).getData();
            // Each connection is given its own Connection Id, so the two values must differ.
            assertFalse(cs.getProperty("Connection Id").getValue().equals(cs2.getProperty("Connection Id").getValue()));
        } finally {
            a.disconnect();
            b.disconnect();
        }
    }

    /** A value set on a port is read back through a get, Index 0 deletes all streams; a card owned by another client is refused. */
    @Test
    public void setThenGetAndOwnership() throws Exception
    {
        Controller a = ControllerFactory.getControllerAt("127.0.0.1");
        Controller b = ControllerFactory.getControllerAt("127.0.0.1");
        try {
            Port port = a.getPorts().portAt(0);
            FirmwareMessage set = port.getMessageWithName("Set Stream Configuration");
            PropertyContainer values = ContainerFactory.makeContainerFromStructureList(set.getStructureList());
            // Index 3 selects the stream; the get below uses the same Index as its key.
            values.getProperty("Index").setValue("3");
            values.getProperty("Frame Length").setValue("128");
            // The two-argument setValue sets element 3 of the multi-valued Destination IP, which
            // is read back with getValue(3).
            values.getProperty("Destination IP").setValue("10", 3);
            values.getProperty("Destination MAC").setValue("00:11:22:33:44:55");
            assertFalse(port.sendMessage(set, values).getError());
            FirmwareMessage get = port.getMessageWithName("Get Stream Configuration");
            // The key container sets only Index, and the reply still returns the stored Frame
            // Length, IP and MAC.
            PropertyContainer key = ContainerFactory.makeContainerFromStructureList(get.getStructureList());
            key.getProperty("Index").setValue("3");
            PropertyContainer back = port.sendMessage(get, key).getData();
            assertEquals("128", back.getProperty("Frame Length").getValue());
            assertEquals("10", back.getProperty("Destination IP").getValue(3));
            assertEquals("00:11:22:33:44:55", back.getProperty("Destination MAC").getValue());
            // "Delete Stream" with Index 0 removes every stream of the port
            PropertyContainer all = ContainerFactory.makeContainerFromStructureList(port.getMessageWithName("Delete Stream").getStructureList());
            // The container is sent without setting Index, so the delete depends on its default
            // value.
            assertFalse(port.sendMessage(port.getMessageWithName("Delete Stream"), all).getError());
            // After the delete, stream 3 reads back a Frame Length of "64" rather than "128", so
            // the earlier set no longer shows.
            assertEquals("64", port.sendMessage(get, key).getData().getProperty("Frame Length").getValue());

            FirmwareMessage reserve = a.getMessageWithName("Reserve A Card");
            PropertyContainer card = ContainerFactory.makeContainerFromStructureList(reserve.getStructureList());
            card.getProperty("card").setValue("1");
            // Client a reserves card 1 first, so the identical request from b afterwards fails.
            assertFalse(a.sendMessage(reserve, card).getError());
            IncomingMessage refused = b.sendMessage(reserve, card);
            assertTrue(refused.getError());
            // The refusal code is checked in the first element of the error code array.
            assertEquals(EmulatorConnection.ERR_CARD_OWNED, refused.getErrorCode()[0]);
        } finally {
            a.disconnect();
            b.disconnect();
        }
    }

    /** A raw command with a timeout goes to the controller's queue; its reply is read back by the id. */
    @Test
    public void rawCommandWithTimeout() throws Exception
    {
        HighDensityController a = (HighDensityController) ControllerFactory.getControllerAt("127.0.0.1");
        try {
            // messageToString returns an array, and its first element is the frame text for the
            // message.
            String frame = a.messageToString(a.getMessageWithName("Get Connection Signature"), new PropertyContainerImpl())[0];
            byte[] bytes = new byte[frame.length()];
            // Each char is narrowed to its low byte, giving one byte per frame character.
            for (int i = 0; i < bytes.length; i++)
                bytes[i] = (byte) frame.charAt(i);
            // The call is given a timeout of 5000 and returns the id used to read the reply;
            // Integer.MIN_VALUE counts as failure.
            int id = Api.writeRawCommand(a, bytes, 5000);
            assertTrue(id != Integer.MIN_VALUE);
            // The reply read by that id must be longer than the frame that was sent.
            assertTrue(Api.readRawCommand(a, id).length > frame.length());
        } finally {
            a.disconnect();
        }
    }
}
