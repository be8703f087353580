/*
 * Drives higher-level entry points against running emulators and checks what they leave behind.
 * The first test runs FWDownloadManager's main twice, with and without a trailing card argument,
 * and then reads the image sizes recorded in the emulator state. The second test goes through the
 * Api helpers against a chassis emulator. It then opens a separate card emulator directly and
 * checks what that card records after a disconnect that follows an unanswered transmit.
 */
package com.jalririx.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalririx.tc.cl.FWDownloadManager;
import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.cmq.CardController;
import com.jalririx.tc.core.cmq.Controller;
import com.jalririx.tc.core.cmq.ControllerFactory;
import com.jalririx.tc.core.cmq.IPConnection;
import com.jalririx.tc.core.cmq.Port;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class DirectJobsTest
{
    /** Both modes of FWDownloadManager store the image they send; the burn needs it. */
    @Test
    public void firmwareDownloadBothModes() throws Exception
    {
        Emulator emulator = new Emulator(0);
        emulator.setDaemon(true);
        emulator.start();
        try {
            // FWDownloadManager.main gets only a host, so the static default port is pointed at
            // this emulator; the static stays changed for later code in the same JVM.
            IPConnection.DEFAULT_TCP_PORT = emulator.getPort();
            File image = File.createTempFile("image", ".bft");
            image.deleteOnExit();
            FileOutputStream out = new FileOutputStream(image);
            // The file holds 3000 zero bytes; only its size is checked afterwards.
            out.write(new byte[3000]);
            out.close();
            // Trace: the two-argument form records 3000 under EmulatorState.CHASSIS, and the form
            // with "1" records 3000 under "card 1". "card 0" stays at 0.
            FWDownloadManager.main(new String[] { "127.0.0.1", image.getPath() });
            FWDownloadManager.main(new String[] { "127.0.0.1", image.getPath(), "1" });
            EmulatorState state = emulator.getEmulatorState();
            assertEquals(3000, state.getLong(EmulatorState.CHASSIS, "Image Size"));
            assertEquals(3000, state.getLong("card 1", "Image Size"));
            assertEquals(0, state.getLong("card 0", "Image Size"));
        } finally {
            emulator.close();
        }
    }

    /** The Api controller calls, and a card reached directly that disconnects with replies left. */
    @Test
    public void apiCallsAndDirectCard() throws Exception
    {
        Emulator chassis = new Emulator(0);
        chassis.setDaemon(true);
        chassis.start();
        Emulator card = new Emulator(0, EmulatorState.loadSettings("emulator-card.properties"));
        card.setDaemon(true);
        card.start();
        try {
            // The port is passed explicitly here, so this test does not depend on
            // IPConnection.DEFAULT_TCP_PORT.
            Controller c = Api.getController("127.0.0.1", chassis.getPort());
            assertEquals("SMB-6000", Api.getType(c));
            assertTrue(Api.getVersion(c).startsWith("HV = SMB-6000 EV = 6.50SB6K"));
            // The set and the get are addressed with the same three numbers, so the get reads back
            // the Speed of "1000" that was set.
            PropertyContainer set = Api.getMessageStructure(c, 0, 1, 0, "Set Port Configuration");
            set.getProperty("Speed").setValue("1000");
            Api.sendFirmwareMessage(c, 0, 1, 0, "Set Port Configuration", set);
            PropertyContainer get = Api.getMessageStructure(c, 0, 1, 0, "Get Port Configuration");
            assertEquals("1000", Api.sendFirmwareMessage(c, 0, 1, 0, "Get Port Configuration", get).getProperty("Speed").getValue());
            // The chassis link is ended before the card emulator is used.
            Api.unLink(c);

            // The "c:" prefix on the address gives a CardController, as the next assertion
            // requires.
            Controller d = ControllerFactory.getControllerAt("c:127.0.0.1:" + card.getPort());
            assertTrue(d instanceof CardController);
            assertEquals(2, d.getPorts().size());
            assertEquals("Production release: 2.1.15.0", ((CardController) d).getCardFirmwareVersion(0));
            // The card has no signature at index 1, and null is returned for it.
            assertEquals(null, ((CardController) d).getCardSignature(1));
            Port p = d.getPorts().portAt(1);
            // The transmit is followed at once by disconnect, so replies may still be pending when
            // the link closes.
            p.transmitMessage(p.getMessageWithName("Start Transmit"), new com.jalririx.tc.core.cmq.PropertyContainerImpl());
            d.disconnect();
            // The message sent through portAt(1) is counted under the state key "port 0/1".
            assertEquals(1, card.getEmulatorState().getLong("port 0/1", "Messages Received"));
        } finally {
            chassis.close();
            card.close();
        }
    }
}
