/*
 * Starts an XRServer on a free local port and checks that it answers a plain XML-RPC call. It then
 * runs XRClient against the same server and checks its printed timing report. Host and port reach
 * both classes only through the xr.host and xr.port system properties set here.
 */
package com.jalririx.tc.cl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.junit.Test;

/** XRClient's calls are answered by a running XRServer on 127.0.0.1. */
public class XmlRpcRoundTripTest {

    @Test
    public void clientCallsAreAnsweredByServer() throws Exception {
        // Binding port 0 lets the system pick a free port, and the probe is closed so the server
        // can bind that port itself.
        ServerSocket probe = new ServerSocket(0);
        String port = "" + probe.getLocalPort();
        probe.close();
        System.setProperty("xr.host", "127.0.0.1");
        System.setProperty("xr.port", port);
        new XRServer();

        Vector params = new Vector();
        params.add("Duke!");
        XmlRpcClient client = new XmlRpcClient("http://127.0.0.1:" + port + "/RPC2");
        assertEquals("Hello Duke!", client.execute("examples.hello", params));

        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            // Constructing XRClient makes its calls and prints the timing line checked below.
            new XRClient();
        } finally {
            System.setOut(out);
        }
        assertTrue(buffer.toString(), buffer.toString().contains("milliseconds per SOAP Call"));
    }
}
