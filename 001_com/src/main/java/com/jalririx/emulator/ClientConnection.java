package com.jalririx.emulator;

import com.jalririx.tc.core.cmq.SMBConnectionImpl;
import com.jalririx.tc.core.cmq.TCIOException;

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

    }

    public void close() throws TCIOException
    {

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
