package com.jalririx.tc.core.ch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.SchemaTable;
import com.jalririx.tc.core.pcm.Structure;
import com.jalririx.tc.core.translator.ApplyTest;
import com.jalririx.tc.core.translator.TestEmulator;

import org.junit.Test;

/**
 * Commands sent to a port of the emulator leave the emulator's counters as a ResultSet under the
 * port.
 */
public class CommandHandlerTest
{
    static Structure command(String type, int id)
    {
        return SchemaTable.getInstance().get("TestConfig").createStructure(type, id);
    }

    @Test(timeout = 60000)
    public void countersOfTransmittedStreams() throws Exception
    {
        int id = TestEmulator.clientId();
        PropertyContainer root = ApplyTest.configuration(id);
        assertTrue(Api.applyConfigurationEvenIfLockedAndWait(root, id) > 0);
        Structure port = (Structure) ApplyTest.stream(Api.getCurrentConfiguration(), 1, 0).getParent().getParent();

        CommandHandler ch = CommandHandler.getInstance();
        assertTrue(ch.sendCommand(port, command("ClearCounters", id), id));
        assertTrue(ch.sendCommand(port, command("StartTransmit", id), id));
        assertTrue(ch.sendCommand(port, command("GetCounters", id), id));

        // streams of 10 and 20 frames of 128 bytes, looped back
        PropertyContainer circuit = ApplyTest.child(port, "Circuit", 0);
        PropertyContainer counters = ApplyTest.child(ApplyTest.child(ApplyTest.child(circuit, "ResultSet", 0), "Result", 0), "PortCounters", 0);
        assertEquals("30", counters.getProperty("txFrames").getValue());
        assertEquals("30", counters.getProperty("rxFrames").getValue());
        assertEquals("3840", counters.getProperty("txBytes").getValue());
        assertEquals("2", counters.getProperty("txStreams").getValue());

        // a port that another client owns: nothing is sent, and the call says so
        assertFalse(Api.sendCommand(port, command("GetCounters", id), id + 1));
    }
}
