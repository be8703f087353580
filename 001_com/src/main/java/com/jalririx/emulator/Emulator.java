package com.jalririx.emulator;

import com.jalririx.tc.core.log.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
* This is the main class for the emulator. It simulates an SMB and
* allows testing of connections without having to use an SMB.
*/

public class Emulator
{

    public static final int DEFAULT_PORT = 16385;

    /**
     * The constructor does not return normally: it binds the port and accepts clients forever,
     * leaving only on an IOException.
     */
    public Emulator()
    {
        try {
            // If the port is already bound, this throws an IOException that is logged below.
            ServerSocket serverSocket = new ServerSocket(DEFAULT_PORT);
            while(true) {
                Socket clientSocket = serverSocket.accept();
                EmulatorConnection emulatorConnection = new EmulatorConnection(clientSocket);
                // Each client gets its own thread, so accepting continues while earlier clients
                // are served.
                emulatorConnection.start();
            }
        } catch (IOException e) {
            Log.write("Emulator exception handling incoming connections: " + e,
                      "level=error");
            e.printStackTrace();
        }
    }

    public static void main(String[] args)
    {
        Emulator emulator = new Emulator();
    }

}
