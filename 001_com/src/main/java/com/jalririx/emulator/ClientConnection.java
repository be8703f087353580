package com.jalririx.emulator;

import com.jalririx.tc.core.cmq.SMBConnectionImpl;
import com.jalririx.tc.core.cmq.TCIOException;

import java.io.BufferedInputStream;
import java.net.Socket;

/**
* Class that implements the connection abstraction so the emulator can
* talk to the ECL.
*/

public class ClientConnection extends SMBConnectionImpl
{

    private Socket socket;

    public ClientConnection(Socket sock)
    {
        this.socket = sock;
    }

    public void open() throws TCIOException
    {
        try {
            socket.setTcpNoDelay(true);
            streamInput = new BufferedInputStream(socket.getInputStream());
            streamOutput = socket.getOutputStream();
        } catch (Exception e) {
            throw new TCIOException(e.toString());
        }
    }

    public void close() throws TCIOException
    {
        try {
            socket.close();
        } catch (Exception e) {
            throw new TCIOException(e.toString());
        }
    }

    /**
     * The end of the stream is an error here, so a reader waiting for the rest of a frame stops
     * when the client goes away.
     */
    public int read(byte[] b, int offset, int bytesRequested) throws TCIOException
    {
        int n = super.read(b, offset, bytesRequested);
        if (n < 0) {
            throw new TCIOException("Connection closed by the client");
        }
        return (n);
    }

    /**
     * The next byte without taking it from the stream, or -1 at the end of the stream.
     */
    public int peek() throws TCIOException
    {
        try {
            streamInput.mark(1);
            int b = streamInput.read();
            streamInput.reset();
            return (b);
        } catch (Exception e) {
            throw new TCIOException(e.toString());
        }
    }

    /**
     * The null check matters because the socket may be null and is never checked elsewhere.
     */
    public String getShortDescription()
    {
        String descr = "";
        if (socket != null) {
            // This joins the remote peer's host name with this side's local port. For an accepted
            // client this gives e.g. "hostA port 16385".
            descr = descr + socket.getInetAddress().getHostName() +
                " port " + socket.getLocalPort();
        } else {
            // In this class getAddress returns "<no address>", so the text reads "<no address>
            // (not connected)".
            descr = getAddress() + " (not connected)";
        }
        return (descr);
    }

    public String getType()
    {
        return ("Emulator client IP Connection");
    }

    public String getAddress()
    {
        return ("<no address>");
    }

    public int getPort()
    {
        return (0);
    }
}
