/*
 * Gathers independent regression checks for the controller messaging layer. They cover error-code
 * parsing, keep-alive shutdown, concurrent readers of one MessageQueue, Classic and DFILL framing,
 * MDL decoding of unsigned counters, the read handler's treatment of unknown serial numbers, and
 * rejection of a bad direction in a CEL file. The socket checks use local sockets or an in-process
 * Emulator, closed in finally.
 */
package com.jalririx.tc.core.cmq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalririx.emulator.Emulator;

import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HighDensityFaultsTest
{
    /** Every 4-byte error code is read, not only the first two. */
    @Test
    public void errorCodesAfterTheSecond()
    {
        // 34 zero characters come before the error part. Then come two bytes holding 3 and three
        // big-endian 4-byte codes; the second code, 00 00 01 02, reads as 256 + 2 = 258.
        StringBuffer frame = new StringBuffer(new String(new char[34]));
        frame.append("\0\3").append("\0\0\0\5").append("\0\0\1\2").append("\0\0\0\7");
        int[] codes = BinaryEncapsulation.singleton().getErrorCode(frame.toString());
        assertArrayEquals(new int[] { 5, 258, 7 }, codes);
    }

    /** Disconnecting stops the keep-alive thread. */
    @Test
    public void disconnectStopsKeepAlive() throws Exception
    {
        Emulator emulator = new Emulator(0);
        // As a daemon, a stuck emulator cannot keep the JVM alive after the test.
        emulator.setDaemon(true);
        emulator.start();
        try {
            IPConnection conn = new IPConnection("127.0.0.1", emulator.getPort());
            conn.open();
            Controller c = ControllerFactory.getControllerOnConnection(conn);
            c.disconnect();
            // The bounded join keeps the test from hanging if the thread never ends, and isAlive
            // then decides.
            c.keepAlive.join(2000);
            assertFalse(c.keepAlive.isAlive());
        } finally {
            emulator.close();
        }
    }

    /** Two threads waiting for replies of one controller both get them (no deadlock). */
    @Test
    public void twoReadersOfOneQueue() throws Exception
    {
        final MessageQueue queue = new MessageQueue(5000);
        final String[] got = new String[2];
        Thread[] readers = new Thread[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            readers[i] = new Thread() {
                public void run()
                {
                    got[n] = queue.getRawMessage((short) (n + 1));
                }
            };
            readers[i].setDaemon(true);
            readers[i].start();
        }
        // The pause lets both readers block on the queue before anything arrives.
        Thread.sleep(200);
        Thread writer = new Thread() {
            public void run()
            {
                // Serial 2 is added before serial 1, so each reader must take its own message
                // rather than the first one in line.
                queue.addRawMessage("two", null, (short) 2);
                queue.addRawMessage("one", null, (short) 1);
            }
        };
        writer.setDaemon(true);
        writer.start();
        // With bounded joins, a deadlock leaves got as null and fails the assertions instead of
        // hanging.
        readers[0].join(3000);
        readers[1].join(3000);
        assertEquals("one", got[0]);
        assertEquals("two", got[1]);
    }

    /** A Classic EUL reply (hub, slot and port, as encapsulate writes them) gives its data. */
    @Test
    public void classicEulReplyData()
    {
        assertEquals("abc", new ClassicEncapsulation().extract("AH EUL 00 01 00 A110007abc7c\r\n>>"));
    }

    /** DFILL data that is not a multiple of 32 bytes keeps its last, shorter record. */
    @Test
    public void decimalFillLastRecord()
    {
        CharList bytes = new CharList();
        // 4 zero bytes are followed by 40 bytes of 1. Since 40 = 32 + 8, the data ends in an
        // 8-byte record, seen as eight 01 pairs before the final line.
        for (int i = 0; i < 4 + 40; i++)
            bytes.addChar(i < 4 ? 0 : 1);
        String out = new String(new DecimalEncoding().encode(0, 0, "DFILL", bytes).toCharArray());
        assertTrue(out, out.endsWith("\r\n:080020000101010101010101D0\r\n:00000001FF\r\n"));
    }

    /** A 32-bit counter word with the top bit set decodes to its unsigned value. */
    @Test
    public void decodesCounterWithTopBitSet() throws Exception
    {
        FirmwareMessage counters = (FirmwareMessage) PortPropertyFile.singleton().getFWMessageMap("ML-7710").get("Counter Data");
        CharList bytes = MDLEncoding.singleton().decode("80000000 5 ffffffff", counters);
        // Each number becomes a big-endian 4-byte word: 0x80000000 keeps its top bit rather than
        // failing as a negative int, 5 becomes 0 0 0 5, and ffffffff becomes four -1 bytes.
        assertArrayEquals(new byte[] { (byte) 0x80, 0, 0, 0, 0, 0, 0, 5, -1, -1, -1, -1 }, bytes.toByteArray());
    }

    /** A reply with a serial number that nobody waits for is dropped; the next reply is still read. */
    @Test
    public void replyForUnknownSerialNumberKeepsTheReader() throws Exception
    {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        IPConnection conn = new IPConnection("127.0.0.1", server.getLocalPort());
        conn.open();
        Socket peer = server.accept();
        try {
            MessageFIFO writes = new MessageFIFO(1, 10);
            // Only serial 2 is registered, so the first frame, serial 1, has nobody waiting for
            // it.
            writes.addFragmentCount((short) 2, 1);
            MessageQueue queue = new MessageQueue(3000);
            HighDensityReadHandlerThread reader = new HighDensityReadHandlerThread(queue, writes, conn);
            reader.setDaemon(true);
            reader.start();
            for (int serial = 1; serial <= 2; serial++) {
                char[] frame = new char[34];
                frame[9] = 14;
                frame[25] = (char) serial;
                // ISO-8859-1 maps each char below 256 to one byte, so every frame is exactly 34
                // bytes on the wire.
                peer.getOutputStream().write(new String(frame).getBytes("ISO-8859-1"));
            }
            // The serial-2 frame still arrives whole, which shows the reader carried on after
            // dropping serial 1.
            assertEquals(34, queue.getRawMessage((short) 2).length());
            reader.signalStop();
        } finally {
            peer.close();
            server.close();
        }
    }

    /** A message with a bad direction stops the parse of its file. */
    @Test(expected = SAXException.class)
    public void badMessageDirectionFailsTheParse() throws Exception
    {
        String cel = "<cel><model id=\"Bad\"><message name=\"M\" direction=\"sideways\" packer=\"NetworkByteOrder\""
                + " encoding=\"No\" encapsulation=\"Binary\" autoflush=\"none\"><messageID>0x1</messageID></message></model></cel>";
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(cel)),
                new PortPropertyFile.CELEventHandler(PortPropertyFile.singleton()));
    }
}
