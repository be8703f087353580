package com.jalririx.emulator;

import com.jalririx.tc.core.log.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

/**
* This is the main class for the emulator. It simulates an SMB and
* allows testing of connections without having to use an SMB.
* <p>
* It binds the address of system property "emulator.address" (127.0.0.1) and the port of
* "emulator.port" (16385); the chassis it reports comes from the settings file (see
* EmulatorState).
*/

public class Emulator extends Thread
{

    public static final int DEFAULT_PORT = 16385;

    protected ServerSocket serverSocket;
    protected EmulatorState state;

    /**
     * Binds the port and loads the settings; run() then accepts clients until close().
     */
    public Emulator(int port) throws IOException
    {
        this(port, EmulatorState.loadSettings());
    }

    public Emulator(int port, Properties settings) throws IOException
    {
        super("Emulator on port " + port);
        state = new EmulatorState(settings);
        serverSocket = new ServerSocket(port, 50,
            InetAddress.getByName(System.getProperty("emulator.address", "127.0.0.1")));
    }

    public int getPort()
    {
        return (serverSocket.getLocalPort());
    }

    public EmulatorState getEmulatorState()
    {
        return (state);
    }

    public void close()
    {
        try {
            serverSocket.close();
        } catch (IOException e) {
            Log.write("Emulator exception closing: " + e, "level=error");
        }
    }

    public void run()
    {
        try {
            while(true) {
                Socket clientSocket = serverSocket.accept();
                EmulatorConnection emulatorConnection = new EmulatorConnection(clientSocket, state);
                // Each client gets its own thread, so accepting continues while earlier clients
                // are served.
                emulatorConnection.setDaemon(true);
                emulatorConnection.start();
            }
        } catch (IOException e) {
            if (!serverSocket.isClosed()) {
                Log.write("Emulator exception handling incoming connections: " + e,
                          "level=error");
                e.printStackTrace();
            }
        }
    }

    public static void main(String[] args)
    {
        try {
            Emulator emulator = new Emulator(Integer.getInteger("emulator.port", DEFAULT_PORT).intValue());
            System.out.println("Emulator of " + emulator.getEmulatorState().getModel() + " listening on port " + emulator.getPort());
            emulator.run();
        } catch (IOException e) {
            Log.write("Emulator exception handling incoming connections: " + e,
                      "level=error");
            e.printStackTrace();
            System.exit(1);
        }
    }

}
