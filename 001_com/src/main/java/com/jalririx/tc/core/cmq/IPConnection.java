/*
 * Connects to a controller over TCP and exposes the socket's buffered input and raw output through
 * the inherited stream fields. The port defaults to the emulator.port system property, or 16385
 * when that property is unset. Two connections are equal when both address and port match.
 */
package com.jalririx.tc.core.cmq;

import java.io.BufferedInputStream;
import java.net.Socket;

public class IPConnection extends SMBConnectionImpl {
    private int intPort = DEFAULT_TCP_PORT;
    private Socket socket;
    private String strAddress;
    /**
     * Read once when the class is initialized, so later changes to the system property do not
     * change the default.
     */
    public static int DEFAULT_TCP_PORT = Integer.getInteger("emulator.port", 16385).intValue();

    public IPConnection(String strAddress) {
        this.strAddress = strAddress;
    }

	public IPConnection(String strAddress, int intPort) {
        this.strAddress = strAddress;
        this.intPort = intPort;
    }

    public boolean equals(Object o) {
        if ((o instanceof IPConnection) &&
                (((IPConnection) o).strAddress.equals(strAddress)) &&
                (((IPConnection) o).intPort == intPort))
            return true;
        return false;
    }

    /** Open a connection to an IP controller on a particular port. */
    public void open() throws TCIOException {
        try {
            socket  = new Socket(strAddress, intPort);
            // Disables Nagle's algorithm so that small commands are sent without waiting to be
            // batched.
            socket.setTcpNoDelay( true );
            streamInput = new BufferedInputStream(socket.getInputStream());
            streamOutput = socket.getOutputStream();
        } catch (Exception e) {
            // Any failure, such as an unknown host or a refused connection, is rethrown as
            // TCIOException carrying only the original exception's text.
            throw new TCIOException( e.toString() );
        }
    }

    /** Close an IP connection */

    public void close() throws TCIOException {
        try {
            // Closing before open throws TCIOException, because the NullPointerException from the
            // null socket is caught and wrapped.
            socket.close();
        } catch (Exception e) {
			throw new TCIOException( e.toString() );
        }
    }

    public String getShortDescription() {
        // Shows host:port once a socket exists, even after close, since close does not reset the
        // socket field.
        if (socket!= null)
            return strAddress + ":" + intPort;
        else
			return strAddress + " (not connected)";
    }

    public String getType() {
        return "SmartBits IP Connection";
    }

	public String getAddress() {
		return strAddress;
    }

	public int getPort() {
	    return intPort;
	}
}
