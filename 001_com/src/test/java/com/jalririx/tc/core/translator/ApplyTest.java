/*
 * Builds configurations of the TestConfig schema, applies them through Api with the waiting
 * variants, then connects a Controller to the emulator and reads values back with firmware get
 * messages. start fetches one client id for the whole class, used as the application id of every
 * structure and call. The add, configuration, child and stream helpers build and walk the tree,
 * and other tests reuse them. streamOnEmulator and messagesReceived query a port of the emulator
 * directly. Each test that connects disconnects in a finally block.
 */
package com.jalririx.tc.core.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalririx.emulator.Emulator;
import com.jalririx.emulator.EmulatorState;
import com.jalririx.tc.cl.ApplyFromXML;
import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.ch.CommandHandler;
import com.jalririx.tc.core.cmq.ContainerFactory;
import com.jalririx.tc.core.cmq.Controller;
import com.jalririx.tc.core.cmq.ControllerFactory;
import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.cmq.Port;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.Schema;
import com.jalririx.tc.core.pcm.SchemaTable;
import com.jalririx.tc.core.pcm.Structure;

import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Applies configurations through Api and the forward translator to the emulator and reads the
 * values back through the emulator's get replies.
 */
public class ApplyTest
{
    /**
     * The card type every card of the built configuration gets.
     */
    static final String CARD = "LAN-6201A/3201A, GIGABIT ML, 1 PORTS, 1 CPU, REV-2-RXPHYS";
    /**
     * Set once by start and shared by all tests of the class.
     */
    static int id;

    @BeforeClass
    public static void start() throws Exception
    {
        id = TestEmulator.clientId();
    }

    public static PropertyContainer add(PropertyContainer parent, String type)
    {
        Schema s = SchemaTable.getInstance().get("TestConfig");
        // Each new structure takes the parent's instance id as its second argument, so the whole
        // tree carries the id of its root.
        PropertyContainer pc = s.createStructure(type, parent.getInstanceId());
        parent.appendPropertyContainer(pc);
        return pc;
    }

    /** A configuration of two cards with one port each, each port with two streams. */
    public static PropertyContainer configuration(int id)
    {
        // The tree is root, TestConfiguration, Controller; the controller holds an EthernetConfig
        // and two Cards, each with Port, Circuit and two Streams.
        PropertyContainer root = SchemaTable.getInstance().get("TestConfig").createStructure("SavedTestConfigInfo", id);
        PropertyContainer controller = add(add(root, "TestConfiguration"), "Controller");
        controller.getProperty("type").setValue("SMB-6000");
        // This address is where applyUpdateReplaceDelete later finds the controller.
        add(controller, "EthernetConfig").getProperty("address").setValue("127.0.0.1");
        for (int slot = 0; slot < 2; slot++) {
            PropertyContainer card = add(controller, "Card");
            card.getProperty("type").setValue(CARD);
            card.getProperty("slotNumber").setValue("" + slot);
            PropertyContainer port = add(card, "Port");
            port.getProperty("portNumber").setValue("0");
            port.getProperty("owner").setValue("" + id);
            port.getProperty("speed").setValue("1000");
            port.getProperty("duplex").setValue("1");
            PropertyContainer circuit = add(port, "Circuit");
            for (int stream = 1; stream <= 2; stream++) {
                PropertyContainer s = add(circuit, "Stream");
                s.getProperty("frameLength").setValue("128");
                // Stream 1 gets 10 frames and stream 2 gets 20.
                s.getProperty("frameCount").setValue("" + (10 * stream));
                PropertyContainer eth = add(add(s, "FrameSegment"), "EthernetHeader");
                // For slot 1 and stream 2 this gives destination 00:00:00:00:01:02 and source
                // 00:00:00:00:11:12, unique per stream so that each read back can be told apart.
                eth.getProperty("destinationAddress").setValue("00:00:00:00:0" + slot + ":0" + stream);
                eth.getProperty("sourceAddress").setValue("00:00:00:00:1" + slot + ":1" + stream);
            }
        }
        return root;
    }

    /**
     * n counts from 0 among the children of the given type, so child(pc, "Card", 1) skips one card
     * and returns the second.
     */
    public static PropertyContainer child(PropertyContainer pc, String type, int n)
    {
        Iterator i = pc.getContainerIteratorByType(type);
        for (int k = 0; k < n; k++) {
            i.next();
        }
        return (PropertyContainer) i.next();
    }

    /**
     * Slot and stream are zero-based positions, so stream(root, 1, 0) is the first stream of the
     * second card.
     */
    public static PropertyContainer stream(PropertyContainer root, int slot, int stream)
    {
        PropertyContainer controller = child(child(root, "TestConfiguration", 0), "Controller", 0);
        return child(child(child(child(controller, "Card", slot), "Port", 0), "Circuit", 0), "Stream", stream);
    }

    /** The values the emulator holds for a stream of the port of a slot. */
    static PropertyContainer streamOnEmulator(Controller c, int slot, int index) throws Exception
    {
        // The emulator's port index equals the slot number, because each card has one port.
        Port port = c.getPorts().portAt(slot);
        FirmwareMessage get = port.getMessageWithName("Get Stream Configuration");
        // The key is built from the message's own structure list, and Index selects the stream;
        // the emulator numbers streams from 1.
        PropertyContainer key = ContainerFactory.makeContainerFromStructureList(get.getStructureList());
        key.getProperty("Index").setValue("" + index);
        return port.sendMessage(get, key).getData();
    }

    static long messagesReceived(Controller c, int slot) throws Exception
    {
        Port port = c.getPorts().portAt(slot);
        // Parses the Messages Received counter from the port's Get Counters reply.
        return Long.parseLong(port.sendMessage(port.getMessageWithName("Get Counters")).getData().getProperty("Messages Received").getValue());
    }

    @Test(timeout = 60000)
    public void applyUpdateReplaceDelete() throws Exception
    {
        PropertyContainer root = configuration(id);
        // The waiting apply is expected to return a positive value before anything is read back.
        assertTrue(Api.applyConfigurationEvenIfLockedAndWait(root, id) > 0);
        Controller c = ControllerFactory.getControllerAt("127.0.0.1");
        try {
            for (int slot = 0; slot < 2; slot++) {
                for (int stream = 1; stream <= 2; stream++) {
                    // stream counts from 1 here because it is the emulator index, whereas the
                    // stream helper counts from 0.
                    PropertyContainer back = streamOnEmulator(c, slot, stream);
                    assertEquals("00:00:00:00:0" + slot + ":0" + stream, back.getProperty("Destination MAC").getValue());
                    assertEquals("00:00:00:00:1" + slot + ":1" + stream, back.getProperty("Source MAC").getValue());
                    assertEquals("" + (10 * stream), back.getProperty("Frame Count").getValue());
                }
                Port port = c.getPorts().portAt(slot);
                assertEquals("1000", port.sendMessage(port.getMessageWithName("Get Port Configuration")).getData().getProperty("Speed").getValue());
            }

            // an update of one property sends that one change: one message to that port, none to the other
            long before0 = messagesReceived(c, 0), before1 = messagesReceived(c, 1);
            // The EthernetHeader of the first stream on slot 1, taken from the applied
            // configuration.
            PropertyContainer eth = child(child(stream(Api.getCurrentConfiguration(), 1, 0), "FrameSegment", 0), "EthernetHeader", 0);
            // The change is made on a deep clone, so the applied tree keeps the old value until
            // the update goes through.
            PropertyContainer changed = (PropertyContainer) eth.deepClone();
            changed.getProperty("sourceAddress").setValue("00:00:00:00:77:77");
            assertTrue(Api.updateConfigurationEvenIfLockedAndWait(eth, changed, id) > 0);
            // Each Get Counters read also counts the read made before it, so slot 0 rises by 1
            // with no other traffic, and slot 1 rises by 2 with the single update message.
            assertEquals(before1 + 2, messagesReceived(c, 1));
            assertEquals(before0 + 1, messagesReceived(c, 0));
            // Emulator index 1 is the stream whose source address was changed.
            assertEquals("00:00:00:00:77:77", streamOnEmulator(c, 1, 1).getProperty("Source MAC").getValue());

            // a replace of the first stream of slot 0 keeps its index and sends the new values
            PropertyContainer current = stream(Api.getCurrentConfiguration(), 0, 0);
            // The replacement is a deep clone of the current stream with one address changed.
            PropertyContainer replacement = (PropertyContainer) current.deepClone();
            child(child(replacement, "FrameSegment", 0), "EthernetHeader", 0).getProperty("destinationAddress").setValue("00:00:00:00:55:55");
            assertTrue(Api.replaceInConfigurationEvenIfLockedAndWait(current, replacement, id) > 0);
            assertEquals("00:00:00:00:55:55", streamOnEmulator(c, 0, 1).getProperty("Destination MAC").getValue());

            // a delete of the second stream of slot 0 removes it from the emulator
            assertTrue(Api.deleteFromConfigurationEvenIfLockedAndWait(stream(Api.getCurrentConfiguration(), 0, 1), id) > 0);
            // After the delete, emulator index 2 of slot 0 reads back a zeroed destination address
            // instead of 00:00:00:00:00:02.
            assertEquals("00:00:00:00:00:00", streamOnEmulator(c, 0, 2).getProperty("Destination MAC").getValue());
        } finally {
            // Disconnecting in finally closes the connection even when an assertion above fails.
            c.disconnect();
        }
    }

    /** A job that fails still completes, and leaves the translator working for the next apply. */
    @Test(timeout = 60000)
    public void applyAfterFailedJob() throws Exception
    {
        // A Stream that belongs to no configuration makes the delete job fail, yet the waiting
        // call must still return a positive value.
        PropertyContainer orphan = SchemaTable.getInstance().get("TestConfig").createStructure("Stream", id);
        assertTrue(Api.deleteFromConfigurationEvenIfLockedAndWait(orphan, id) > 0);
        // A full apply right after the failed job shows that the translator still accepts work.
        assertTrue(Api.applyConfigurationEvenIfLockedAndWait(configuration(id), id) > 0);
    }

    /**
     * The Classic example configuration (cards ML-7710) leaves its port values on a Classic
     * chassis, here at 127.0.0.2 on the port of the shared emulator; GetCounters then adds the
     * chassis' counters under the port.
     */
    @Test(timeout = 60000)
    public void applyToClassicChassis() throws Exception
    {
        // The address property is set only while the Classic emulator is constructed, then
        // cleared, so it does not stay set for later code.
        System.setProperty("emulator.address", "127.0.0.2");
        Emulator classic = new Emulator(TestEmulator.start(), EmulatorState.loadSettings("emulator-classic.properties"));
        System.clearProperty("emulator.address");
        // As a daemon thread, the emulator cannot keep the JVM alive after the tests end.
        classic.setDaemon(true);
        classic.start();
        PropertyContainer root = Api.restoreFromXml("src/main/resources/config/examples/ClassicExample.xml", id);
        PropertyContainer controller = child(child(root, "TestConfiguration", 0), "Controller", 0);
        // Points the example's controller at the Classic emulator before the ports are reserved
        // and the configuration applied.
        child(controller, "EthernetConfig", 0).getProperty("address").setValue("127.0.0.2");
        ApplyFromXML.reservePorts(root, id);
        assertTrue(Api.applyConfigurationEvenIfLockedAndWait(root, id) > 0);
        Controller c = ControllerFactory.getControllerAt("127.0.0.2");
        try {
            // The third port of the chassis is checked for the speed the example sets on it.
            Port port = c.getPorts().portAt(2);
            PropertyContainer back = port.sendMessage(port.getMessageWithName("Get Port Configuration")).getData();
            assertEquals("12198", back.getProperty("Speed").getValue());
            port = c.getPorts().portAt(0);
            assertEquals("1", port.sendMessage(port.getMessageWithName("Get Port Configuration")).getData().getProperty("Duplex").getValue());

            Structure applied = (Structure) child(child(child(child(Api.getCurrentConfiguration(), "TestConfiguration", 0), "Controller", 0), "Card", 0), "Port", 0);
            // A GetCounters structure from the schema is sent as a command to the first applied
            // port.
            assertTrue(CommandHandler.getInstance().sendCommand(applied, SchemaTable.getInstance().get("TestConfig").createStructure("GetCounters", id), id));
            // The reply is expected under the port as Circuit, ResultSet, Result and then
            // PortCounters.
            PropertyContainer counters = child(child(child(child(applied, "Circuit", 0), "ResultSet", 0), "Result", 0), "PortCounters", 0);
            assertTrue(Long.parseLong(counters.getProperty("messagesReceived").getValue()) > 0);
        } finally {
            c.disconnect();
            // The Classic emulator is closed after the controller has disconnected from it.
            classic.close();
        }
    }
}
